/*
 * Turns a share link into a v2ray outbound JSON object plus a display name. parse picks a builder
 * by the lowercased text before "://". vless and trojan are read through java.net.URI and a
 * decoded query map. vmess decodes a base64 JSON body, and ss accepts both the plain and the
 * base64 userinfo forms. The URI builders and vmess pass their parameters to stream, which maps
 * transport type and security into streamSettings, with sniOf choosing the server name. Any
 * exception in a builder makes parse return null.
 */
package ru.welvonia.tv.vpn

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.URI
import java.net.URLDecoder

/** Parses a vless/vmess/trojan/ss link into a v2ray outbound JSONObject. */
object LinkParser {

    /**
     * Standard base64 alphabet: a character's index here is its 6-bit value, and base64 also
     * accepts the url-safe '-' and '_'.
     */
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    /**
     * One parsed link: a display name and an outbound object ready to place in a v2ray config.
     */
    data class Server(val name: String, val outbound: JSONObject)

    /**
     * Parses a link into a v2ray outbound, or null for anything we don't
     * understand.
     */
    fun parse(link: String): Server? {
        /**
         * runCatching turns every failure inside the builders into null, so callers only ever get
         * a Server or null. Failures include bad URI syntax, a non-numeric port, missing JSON keys
         * and invalid base64.
         */
        return runCatching {
            val scheme = link.substringBefore("://").lowercase()
            when (scheme) {
                "vless" -> vless(link)
                "vmess" -> vmess(link)
                "trojan" -> trojan(link)
                "ss" -> shadowsocks(link)
                else -> null
            }
        }.getOrNull()
    }

    private fun vless(link: String): Server {
        val uri = URI(link)
        val q = query(uri)
        // The user id comes from the userinfo, and encryption defaults to "none" when the query
        // lacks it.
        val user = JSONObject()
            .put("id", uri.rawUserInfo?.urlDecode())
            .put("encryption", q["encryption"] ?: "none")
        // flow is written only when present and non-empty, so plain vless users carry no flow key.
        if (!q["flow"].isNullOrEmpty()) user.put("flow", q["flow"])
        val outbound = JSONObject()
            .put("protocol", "vless")
            .put(
                "settings", JSONObject().put(
                    "vnext", JSONArray().put(
                        JSONObject()
                            .put("address", uri.host)
                            .put("port", uri.port)
                            .put("users", JSONArray().put(user))
                    )
                )
            )
            .put("streamSettings", stream(q, uri.host))
        return Server(name(uri), outbound)
    }

    private fun trojan(link: String): Server {
        val uri = URI(link)
        val q = query(uri)
        // Trojan keeps its password in the userinfo and defaults security to tls, so a link
        // without security= still gets tlsSettings.
        val outbound = JSONObject()
            .put("protocol", "trojan")
            .put(
                "settings", JSONObject().put(
                    "servers", JSONArray().put(
                        JSONObject()
                            .put("address", uri.host)
                            .put("port", uri.port)
                            .put("password", uri.rawUserInfo?.urlDecode())
                    )
                )
            )
            .put("streamSettings", stream(q, uri.host, defaultSecurity = "tls"))
        return Server(name(uri), outbound)
    }

    private fun vmess(link: String): Server {
        // The text after "://" is base64 of a JSON object. add and id are read with getString, so
        // a missing one throws and parse returns null.
        val json = JSONObject(base64(link.substringAfter("://")))
        val address = json.getString("add")
        // optString reads the port whether the JSON holds it as a number or a string, so 443 and
        // "443" both give 443. A missing port gives "", and toInt throws.
        val outbound = JSONObject()
            .put("protocol", "vmess")
            .put(
                "settings", JSONObject().put(
                    "vnext", JSONArray().put(
                        JSONObject()
                            .put("address", address)
                            .put("port", json.optString("port").toInt())
                            .put(
                                "users", JSONArray().put(
                                    JSONObject()
                                        .put("id", json.getString("id"))
                                        .put("alterId", json.optInt("aid", 0))
                                        .put("security", json.optString("scy").ifEmpty { "auto" })
                                )
                            )
                    )
                )
            )
            .put("streamSettings", stream(buildMap<String, String>(8) {
                // vmess fields are renamed to the query-style keys that stream reads: net becomes
                // type, and tls becomes security.
                put("type", json.optString("net", "tcp"))
                put("security", json.optString("tls").ifEmpty { "none" })
                if (json.optString("host").isNotEmpty()) put("host", json.optString("host"))
                if (json.optString("path").isNotEmpty()) {
                    put("path", json.optString("path"))
                    // path doubles as serviceName, which stream reads only for grpc.
                    put("serviceName", json.optString("path"))
                }
                // VMess carries SNI/ALPN/fingerprint in the JSON as well, not
                // only in a query string.
                if (json.optString("sni").isNotEmpty()) put("sni", json.optString("sni"))
                if (json.optString("alpn").isNotEmpty()) put("alpn", json.optString("alpn"))
                if (json.optString("fp").isNotEmpty()) put("fp", json.optString("fp"))
                // The JSON type field becomes headerType, which stream uses only for raw transport
                // with an http header.
                if (json.optString("type").isNotEmpty()) put("headerType", json.optString("type"))
            }, address))
        // ps is the display name; without it the server address is used.
        return Server(json.optString("ps").ifEmpty { address }, outbound)
    }

    private fun shadowsocks(link: String): Server {
        // raw excludes the fragment. name is the decoded text after the first '#', or empty if
        // there is none.
        val raw = link.substringAfter("://").substringBefore('#')
        val name = link.indexOf('#').let { if (it == -1) "" else link.substring(it + 1).urlDecode() }
        val userInfo: String; val hostPort: String
        if (raw.contains('@')) {
            val userPart = raw.substringBeforeLast('@')
            userInfo = userPart.urlDecode().let { decoded ->
                // userinfo may be base64; plain form wins when already decoded
                if (decoded.contains(':')) decoded else base64(userPart)
            }
            hostPort = raw.substringAfterLast('@')
        } else {
            // Without '@', the whole body is base64 of method:password@host:port. Splitting at the
            // last '@' lets the password contain '@'.
            val decoded = base64(raw)
            userInfo = decoded.substringBeforeLast('@')
            hostPort = decoded.substringAfterLast('@')
        }
        // Anything after host:port, such as a path or query, is cut off. Splitting at the last ':'
        // keeps IPv6 hosts whole, so "[::1]:8388" gives host ::1.
        val hostPart = hostPort.substringBefore('/').substringBefore('?')
        val host = hostPart.substringBeforeLast(':').trim('[', ']')
        val port = hostPart.substringAfterLast(':').toInt()
        val outbound = JSONObject()
            .put("protocol", "shadowsocks")
            .put(
                "settings", JSONObject().put(
                    "servers", JSONArray().put(
                        JSONObject()
                            .put("address", host)
                            .put("port", port)
                            .put("method", userInfo.substringBefore(':'))
                            .put("password", userInfo.substringAfter(':'))
                    )
                )
            )
        return Server(name.ifEmpty { host }, outbound)
    }

    /**
     * Builds streamSettings from a query-style map. address is the fallback host and server name,
     * and defaultSecurity applies when security is absent or empty.
     */
    private fun stream(
        q: Map<String, String>,
        address: String,
        defaultSecurity: String = "none"
    ): JSONObject {
        // Aliases collapse to one network name, for example "websocket" becomes ws and "tcp"
        // becomes raw. Unknown types pass through lowercased and get no transport settings.
        val type = (q["type"] ?: "tcp").lowercase()
        val network = when (type) {
            "ws", "websocket" -> "ws"
            "grpc" -> "grpc"
            "httpupgrade" -> "httpupgrade"
            "xhttp", "splithttp" -> "xhttp"
            "tcp", "raw" -> "raw"
            else -> type
        }
        val security = q["security"].orEmpty().lowercase().ifEmpty { defaultSecurity }
        val stream = JSONObject().put("network", network).put("security", security)
        // Empty host and path count as absent, so the defaults below apply.
        val host = q["host"].orEmpty().ifEmpty { null }
        val path = q["path"].orEmpty().ifEmpty { null }
        // ws, httpupgrade and xhttp default path to "/" and host to the sniOf chain. grpc takes
        // serviceName, then path, then an empty string.
        when (network) {
            "ws" -> stream.put(
                "wsSettings",
                JSONObject().put("path", path ?: "/")
                    .put("host", host ?: q.sniOf(address))
            )
            "httpupgrade" -> stream.put(
                "httpupgradeSettings",
                JSONObject().put("path", path ?: "/")
                    .put("host", host ?: q.sniOf(address))
            )
            "grpc" -> stream.put(
                "grpcSettings",
                JSONObject().put("serviceName", q["serviceName"] ?: path ?: "")
                    .put("multiMode", q["mode"] == "multi")
                    .apply { if (!q["authority"].isNullOrEmpty()) put("authority", q["authority"]) }
            )
            "xhttp" -> stream.put(
                "xhttpSettings",
                JSONObject().put("path", path ?: "/")
                    .put("host", host ?: q.sniOf(address))
                    .apply { if (!q["mode"].isNullOrEmpty()) put("mode", q["mode"]) }
                    .apply {
                        // extra must be a JSON object string; if it fails to parse, it is left out
                        // without failing the link.
                        q["extra"]?.let { runCatching { put("extra", JSONObject(it)) } }
                    }
            )
            "raw" -> if (q["headerType"] == "http") stream.put(
                "rawSettings",
                JSONObject().put(
                    "header", JSONObject().put("type", "http").put(
                        "request", JSONObject()
                            .put("path", JSONArray().put(path ?: "/"))
                            .apply {
                                // For raw with headerType=http, a comma list such as "a.com,b.com"
                                // becomes a Host array of two entries.
                                if (host != null) put(
                                    "headers",
                                    JSONObject().put("Host", JSONArray(host.split(',')))
                                )
                            }
                    )
                )
            )
        }
        // Only tls and reality add settings; any other security value is written as it is, with no
        // settings. Reality's fingerprint defaults to chrome, and a missing pbk or sid becomes an
        // empty string.
        when (security) {
            "tls" -> stream.put(
                "tlsSettings",
                JSONObject().put("serverName", q.sniOf(address))
                    .apply { if (!q["fp"].isNullOrEmpty()) put("fingerprint", q["fp"]) }
                    .apply { if (!q["alpn"].isNullOrEmpty()) put("alpn", JSONArray(q["alpn"]!!.split(','))) }
            )
            "reality" -> stream.put(
                "realitySettings",
                JSONObject().put("serverName", q.sniOf(address))
                    .put("fingerprint", q["fp"].orEmpty().ifEmpty { "chrome" })
                    .put("publicKey", q["pbk"].orEmpty())
                    .put("shortId", q["sid"].orEmpty())
                    .apply { if (!q["spx"].isNullOrEmpty()) put("spiderX", q["spx"]) }
                    .apply { if (!q["pqv"].isNullOrEmpty()) put("mldsa65Verify", q["pqv"]) }
            )
        }
        return stream
    }

    /**
     * The server name is sni, then peer, then address. For example, peer=x.com with no sni gives
     * x.com.
     */
    private fun Map<String, String>.sniOf(address: String) =
        this["sni"].orEmpty().ifEmpty { this["peer"].orEmpty().ifEmpty { address } }

    /**
     * The decoded fragment is the name; with no fragment, the host is used.
     */
    private fun name(uri: URI): String = uri.rawFragment?.urlDecode() ?: uri.host

    private fun query(uri: URI): Map<String, String> {
        // Pairs without '=' are dropped, each key and value is decoded, and a repeated key keeps
        // its last value. A link with no query gives an empty map.
        return uri.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            it.substringBefore('=').urlDecode() to it.substringAfter('=').urlDecode()
        }
    }

    /**
     * Turning '+' into %2B before decoding keeps a literal plus, which URLDecoder would otherwise
     * turn into a space.
     */
    private fun String.urlDecode(): String =
        URLDecoder.decode(replace("+", "%2B"), "UTF-8")

    /** Decodes base64 or base64url, with or without padding. */
    fun base64(input: String): String {
        // Each character adds 6 bits to buffer, and once 8 or more bits are held, the top byte is
        // written. For "TWE=", T=19 and W=22 give 1238 with 12 bits, which writes 1238 shr 4 = 77
        // ('M'). E=4 then gives 79236 with 10 bits, which writes (79236 shr 2) and 0xff = 97
        // ('a'), so the result is "Ma".
        val out = ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (ch in input) {
            val value = when (ch) {
                '-' -> 62
                '_' -> 63
                else -> ALPHABET.indexOf(ch)
            }
            when {
                value >= 0 -> {
                    // High bits shifted out of the Int do not matter, because only the lowest
                    // bits+8 bits are ever read.
                    buffer = (buffer shl 6) or value
                    bits += 6
                    if (bits >= 8) {
                        bits -= 8
                        out.write((buffer shr bits) and 0xff)
                    }
                }
                // Padding and whitespace carry no data and are skipped.
                ch == '=' || ch.isWhitespace() -> Unit
                else -> error("not base64")
            }
        }
        // Fewer than 8 leftover bits at the end are dropped, and the bytes are read as UTF-8.
        return out.toString("UTF-8")
    }
}
