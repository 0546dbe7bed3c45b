/*
 * Holds a payment URL for a plan, plus an optional card URL and method.
 */
package ru.welvonia.tv.data

data class PaymentLink(
    val url: String,
    val expiresAt: Long?,
    val plan: Plan,
    val cardUrl: String? = null,
    val method: String = "checkout",
) {
    /**
     * This is true only for method "sbp" with a cardUrl, so the default "checkout" gives false.
     */
    val sbp get() = method == "sbp" && cardUrl != null
}
