/*
 * Models a purchasable plan parsed from a JSON array, with optional renewal terms and price texts
 * derived through formatPrice from minor units.
 */
package ru.welvonia.tv.data

import org.json.JSONArray

data class Plan(
    val code: String,
    val name: String,
    val days: Int,
    val priceMinor: Long,
    val currency: String,
    val renewalDays: Int? = null,
    val renewalPriceMinor: Long? = null,
) {
    val priceText get() = formatPrice(priceMinor, currency)
    val renewalPriceText get() = renewalPriceMinor?.let { formatPrice(it, currency) }

    companion object {
        /**
         * A null array has length 0, so it gives an empty list and the !! below never runs.
         */
        fun parseAll(array: JSONArray?): List<Plan> = (0 until (array?.length() ?: 0)).map { i ->
            val o = array!!.getJSONObject(i)
            val renewal = o.optJSONObject("renewal")
            Plan(
                code = o.optString("code"),
                name = o.optString("name"),
                days = o.optInt("days"),
                priceMinor = o.optString("priceMinor").toLongOrNull() ?: 0L,
                currency = o.optString("currency", "RUB"),
                renewalDays = renewal?.optInt("days")?.takeIf { it > 0 },
                renewalPriceMinor = renewal?.optString("priceMinor")?.toLongOrNull(),
            )
        }
    }
}
