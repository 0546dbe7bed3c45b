/*
 * Stores one server's speed measurement and converts it to and from JSON under the keys "bps",
 * "ms", "at" and "ok". parseAll turns a report's "servers" object into a map by server key,
 * skipping values that are not objects.
 */
package ru.welvonia.tv.vpn

import org.json.JSONException
import org.json.JSONObject

/** Замер скорости одного сервера: байт/с, задержка, время замера и результат. */
data class Speed(val bytesPerSecond: Double, val latencyMs: Long, val at: Long, val ok: Boolean) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject()
        .put("bps", bytesPerSecond)
        .put("ms", latencyMs)
        .put("at", at)
        .put("ok", ok)

    companion object {
        // Missing fields become 0.0, 0 or false, so a partial object still yields a Speed. A null
        // object yields null.
        fun parse(o: JSONObject?): Speed? = o?.let {
            Speed(
                it.optDouble("bps", 0.0),
                it.optLong("ms"),
                it.optLong("at"),
                it.optBoolean("ok"),
            )
        }

        fun parseAll(report: JSONObject?): Map<String, Speed> {
            // A null report or one without "servers" gives an empty map.
            val servers = report?.optJSONObject("servers") ?: return emptyMap()
            return servers.keys().asSequence().mapNotNull { key ->
                parse(servers.optJSONObject(key))?.let { key to it }
            }.toMap()
        }
    }
}
