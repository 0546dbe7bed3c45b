/*
 * Wraps the TV JSON HTTP API: every public method funnels into request, which builds the URL from
 * base plus the "/api/tv/v1" prefix and path, sends an optional JSON body, and returns the parsed
 * object or throws ApiException. register runs without auth and returns the bearer token without
 * storing it, so authenticated calls send an authorization header only after a caller assigns
 * token. Each call opens and disconnects its own connection, and the only state shared across
 * calls is token.
 */
package ru.welvonia.tv.data

import android.os.Build
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import ru.welvonia.tv.BuildConfig

/**
 * The base comes from the "welvonia.api.base" system property if set, else from
 * BuildConfig.API_BASE, and is read once when the instance is built.
 */
class Api(private val base: String = System.getProperty("welvonia.api.base", BuildConfig.API_BASE)) {

    /**
     * While null, requests go out with no authorization header at all.
     */
    var token: String? = null

    /**
     * Returns (token, (restored, state)); a missing token or state makes getString or
     * getJSONObject throw JSONException, while a missing restored reads as false.
     */
    fun register(installId: String, fingerprint: String?): Pair<String, Pair<Boolean, JSONObject>> {
        // auth = false keeps any existing token out of this call; a null fingerprint is sent as an
        // explicit JSON null, so the key is always present.
        val r = request(
            "POST",
            "/devices/register",
            JSONObject()
                .put("installId", installId)
                .put("fingerprint", fingerprint ?: JSONObject.NULL)
                .put("model", Build.MODEL)
                .put("manufacturer", Build.MANUFACTURER)
                .put("sdk", Build.VERSION.SDK_INT)
                .put("abi", DeviceInfo.INSTANCE.abi)
                .put("appVersionCode", 8)
                .put("appVersionName", "1.1.6"),
            auth = false,
        )
        return Pair(r.getString("token"), Pair(r.optBoolean("restored"), r.getJSONObject("state")))
    }

    fun state(): JSONObject = request("GET", "/state")
    fun profile(): JSONObject = request("GET", "/vpn/profile")
    fun plans(): JSONObject = request("GET", "/plans")
    fun update(): JSONObject = request("GET", "/app/update")

    /**
     * These bodiless POSTs leave doOutput false and send no content-type.
     */
    fun startPairing(): JSONObject = request("POST", "/pairing")
    fun pairing(id: String): JSONObject = request("GET", "/pairing/$id")
    fun cancelPairing(id: String): JSONObject = request("POST", "/pairing/$id/cancel")
    fun confirmPairing(id: String): JSONObject = request("POST", "/pairing/$id/confirm")
    fun redeem(code: String): JSONObject = request("POST", "/promo/redeem", JSONObject().put("code", code))

    /** Создаёт платёжную ссылку (выходит в интернет). */
    fun paymentLink(plan: String, method: String): JSONObject = request(
        "POST", "/payments/link", JSONObject().put("plan", plan).put("method", method),
    )

    private fun request(
        method: String,
        path: String,
        body: JSONObject? = null,
        auth: Boolean = true,
    ): JSONObject {
        // The timeouts are in milliseconds: 15 s to connect and 20 s per read.
        val connection = (URL("$base/api/tv/v1$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 15_000
            readTimeout = 20_000
            useCaches = false
            setRequestProperty("accept", "application/json")
            setRequestProperty("user-agent", "WelvoNiaTV/1.1.6 (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})")
            setRequestProperty("x-tv-app-version-code", "8")
            setRequestProperty("x-tv-app-version-name", "1.1.6")
            // The header is added only when auth is requested and a token is set.
            if (auth) token?.let { setRequestProperty("authorization", "Bearer $it") }
            if (body != null) {
                doOutput = true
                setRequestProperty("content-type", "application/json; charset=utf-8")
            }
        }
        try {
            if (body != null) {
                // The body must be written before responseCode, which is what sends the request
                // and waits for the reply.
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            // errorStream may be null; the safe calls below then yield empty text.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // An empty or non-JSON body gives null here rather than throwing.
            val data = runCatching { JSONObject(text) }.getOrNull()
            if (status !in 200..299) {
                // The code falls back to "http_<status>"; the message falls back to a generic text
                // when it is blank or starts with "[". For example, a 403 with no body gives
                // "http_403" and a request-error text that includes 403, while a 404 or any 5xx
                // gets the service-unavailable text.
                throw ApiException(
                    status,
                    data?.optString("error")?.takeIf { it.isNotEmpty() }
                        ?: "http_$status",
                    data?.optString("message")?.takeUnless { it.isBlank() || it.startsWith("[") }
                        ?: when {
                            status >= 500 || status == 404 ->
                                "Сервис временно недоступен. Попробуйте позже."
                            else -> "Ошибка запроса ($status)."
                        },
                    data?.optInt("retryAfterSeconds") ?: 0,
                    data?.optString("reason")?.takeIf { it.isNotEmpty() },
                )
            }
            // A 2xx status with an unparsable body is still an error, reported as "bad_response".
            return data ?: throw ApiException(status, "bad_response", "Сервис ответил непонятно. Попробуйте позже.", 0, null)
        } finally {
            // This runs on both success and exceptions, so no connection outlives the call.
            connection.disconnect()
        }
    }
}
