/*
 * Feeds one link of each supported scheme to LinkParser.parse. Each test compares the resulting
 * name and chosen paths of the outbound JSON with expected values. assertServer looks up only the
 * listed paths, so extra keys in the outbound go unchecked. An unsupported scheme must give null.
 */
package ru.welvonia.tv.vpn

import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Each kind of subscription link becomes the outbound Xray reads. */
class LinkParserTest {
    /**
     * The percent-encoded fragment becomes the name, and sni fills both the ws host and the TLS
     * server name.
     */
    @Test fun vless() = assertServer(
        "vless://id-1@v.example:443?type=ws&security=tls&sni=cdn.example&path=%2Fws&flow=xtls-rprx-vision&fp=chrome" +
            "#%D0%91%D0%B5%D1%80%D0%BB%D0%B8%D0%BD", "Берлин",
        "protocol" to "vless", "settings/vnext/0/address" to "v.example", "settings/vnext/0/port" to 443,
        "settings/vnext/0/users/0/id" to "id-1", "settings/vnext/0/users/0/encryption" to "none",
        "settings/vnext/0/users/0/flow" to "xtls-rprx-vision", "streamSettings/network" to "ws",
        "streamSettings/wsSettings/path" to "/ws", "streamSettings/wsSettings/host" to "cdn.example",
        "streamSettings/tlsSettings/serverName" to "cdn.example", "streamSettings/tlsSettings/fingerprint" to "chrome",
    )

    /**
     * The link body is URL-safe base64 without padding. ps gives the name, string port and aid
     * become numbers, and security defaults to auto.
     */
    @Test fun vmessBase64Json() = assertServer(
        "vmess://" + Base64.getUrlEncoder().withoutPadding().encodeToString(
            """{"ps":"Вена","add":"m.example","port":"8443","id":"id-2","aid":"0","net":"grpc","tls":"tls","path":"svc"}"""
                .toByteArray()), "Вена",
        "protocol" to "vmess", "settings/vnext/0/address" to "m.example", "settings/vnext/0/port" to 8443,
        "settings/vnext/0/users/0/id" to "id-2", "settings/vnext/0/users/0/alterId" to 0,
        "settings/vnext/0/users/0/security" to "auto", "streamSettings/network" to "grpc",
        "streamSettings/grpcSettings/serviceName" to "svc", "streamSettings/tlsSettings/serverName" to "m.example",
    )

    /**
     * With no fragment, the host is the name. %40 decodes to @ while + stays a plus, and plain
     * trojan gets raw transport over TLS.
     */
    @Test fun trojanDefaultsToTls() = assertServer(
        "trojan://p%40ss+1@t.example:443", "t.example",
        "protocol" to "trojan", "settings/servers/0/address" to "t.example", "settings/servers/0/port" to 443,
        "settings/servers/0/password" to "p@ss+1", "streamSettings/network" to "raw",
        "streamSettings/security" to "tls", "streamSettings/tlsSettings/serverName" to "t.example",
    )

    @Test fun shadowsocksBothForms() {
        // Standard base64 with padding, unlike the vmess case.
        val b64 = { s: String -> Base64.getEncoder().encodeToString(s.toByteArray()) }
        assertServer(
            "ss://${b64("aes-256-gcm:pw")}@s.example:8388/?plugin=x#SS", "SS",
            "protocol" to "shadowsocks", "settings/servers/0/address" to "s.example", "settings/servers/0/port" to 8388,
            "settings/servers/0/method" to "aes-256-gcm", "settings/servers/0/password" to "pw",
        )
        // The whole link body is base64. The method ends at the first colon, so the password keeps
        // its own colon, and the bracketed host becomes ::1 and the name.
        assertServer(
            "ss://${b64("chacha20-ietf-poly1305:p:w@[::1]:8389")}", "::1",
            "settings/servers/0/address" to "::1", "settings/servers/0/port" to 8389,
            "settings/servers/0/method" to "chacha20-ietf-poly1305", "settings/servers/0/password" to "p:w",
        )
        assertNull(LinkParser.parse("socks://h:1"))
    }

    private fun assertServer(link: String, name: String, vararg expected: Pair<String, Any>) {
        val server = LinkParser.parse(link)!!
        assertEquals(name, server.name)
        // Compares whole maps, so one failure lists every wrong path at once.
        assertEquals(expected.toMap(), expected.associate { (path, _) -> path to at(server.outbound, path) })
    }

    companion object {
        /** The value at a slash-separated path of keys and array indexes. */
        fun at(o: JSONObject, path: String): Any? = path.split('/').fold<String, Any?>(o) { v, k ->
            if (v is JSONArray) v.opt(k.toInt()) else (v as JSONObject?)?.opt(k)
        }
    }
}
