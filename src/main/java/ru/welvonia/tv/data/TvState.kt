/*
 * Turns the JSON state response into a TvState, using defaults wherever a field or nested block is
 * absent. The update block goes to UpdateInfo.parse, so update stays null when the response
 * carries no such block.
 */
package ru.welvonia.tv.data

import org.json.JSONObject

/** Разобранный state-снимок вместе с серверным временем и интервалом опроса. */
data class TvState(
    /** Серверное время ответа. */
    val serverTime: Long?,
    val deviceId: String,
    val linkedTelegram: Boolean,
    val telegramName: String?,
    val subscription: Subscription,
    val vpnReady: Boolean,
    val canRedeemPromo: Boolean,
    val supportUrl: String?,
    /** Интервал следующего state-опроса (секунды, ограничен 30..3600). */
    val pollSeconds: Int,
    /** Блок самообновления сборки — null, если его нет в ответе. */
    val update: UpdateInfo?
) {
    companion object {
        fun parse(o: JSONObject): TvState {
            // A missing device or subscription object becomes an empty JSONObject, so its fields
            // take org.json defaults: empty id, false flags, zero counters and status "none".
            val dev = o.optJSONObject("device") ?: JSONObject()
            val sub = o.optJSONObject("subscription") ?: JSONObject()
            // Promo redemption defaults to true both when the promo block is absent and when
            // canRedeem is missing. pollSeconds falls back to 300 and is then clamped, so 10
            // becomes 30 and 7200 becomes 3600.
            return TvState(
                serverTime = o.time("serverTime"),
                deviceId = dev.optString("id"),
                linkedTelegram = dev.optBoolean("linkedTelegram"),
                telegramName = dev.str("telegramName"),
                subscription = Subscription(
                    status = sub.optString("status", "none"),
                    endsAt = sub.time("endsAt"),
                    secondsLeft = sub.optLong("secondsLeft"),
                    daysLeft = sub.optInt("daysLeft"),
                    warn = sub.optBoolean("warn")
                ),
                vpnReady = o.optBoolean("vpnReady"),
                canRedeemPromo = o.optJSONObject("promo")?.optBoolean("canRedeem", true) ?: true,
                supportUrl = o.optJSONObject("support")?.str("url"),
                pollSeconds = o.optInt("pollSeconds", 300).coerceIn(30, 3600),
                update = UpdateInfo.parse(o.optJSONObject("update"))
            )
        }
    }
}
