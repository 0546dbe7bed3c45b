/*
 * Parses one pairing record from a server JSON object and tolerates absent fields.
 */
package ru.welvonia.tv.data

import org.json.JSONObject

data class Pairing(val id: String, val status: String, val expiresAt: Long?, val claimedBy: String?, val result: JSONObject) {
    companion object {
        /**
         * A missing id or status becomes an empty string, and a missing result becomes an empty
         * object.
         */
        fun parse(obj: JSONObject) = Pairing(obj.optString("id"), obj.optString("status"), obj.time("expiresAt"), obj.str("claimedBy"), obj.optJSONObject("result") ?: JSONObject())
    }
}
