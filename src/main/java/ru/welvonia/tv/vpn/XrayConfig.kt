/*
 * Builds Xray-core configuration JSON text and extracts proxy servers from an environment object.
 * build copies the given outbound under tag "proxy", adds a loopback SOCKS inbound plus direct and
 * block outbounds, and then adds up to MAX_TESTS test slots, each a SOCKS inbound routed only to
 * its own outbound. serverHost finds a single outbound's server address, and withResolvedAddress
 * uses it to swap a hostname for an IPv4 address. servers turns "links" or "xray_json" items into
 * LinkParser.Server entries, using fromXrayJson for the JSON form. Every function that writes to
 * an outbound first copies it through toString, so callers' objects are left unchanged.
 */
package ru.welvonia.tv.vpn

import java.net.Inet4Address
import java.net.InetAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * Генерация конфигурации Xray-core и разбор окружения сервера.
 *
 * Конфиг: inbound SOCKS5 :10808, outbounds proxy / direct (freedom) / block (blackhole),
 * routing с обходом приватных сетей и блокировкой UDP :443.
 *
 * Для теста серверов каждому outbound'у из списка выделяется слот:
 * inbound SOCKS5 на :10820+i → outbound t_i.
 */
object XrayConfig {

    /** SOCKS5-порт прокси VPN-сервиса. */
    const val SOCKS_PORT = 10808

    /** Стартовый порт тестовых слотов. */
    const val TEST_PORT_BASE = 10820

    /** Предельное число слотов в тестовом конфиге; слоты сверх лимита не добавляются. */
    const val MAX_TESTS = 32

    // Outbound-протоколы, считающиеся прокси.
    private val PROXY_PROTOCOLS = setOf("vless", "vmess", "trojan", "shadowsocks", "hysteria", "wireguard")

    // Зарезервированные/приватные диапазоны → мимо прокси, напрямую.
    val PRIVATE_RANGES = listOf(
        "10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16", "127.0.0.0/8",
        "169.254.0.0/16", "fc00::/7", "fe80::/10", "::1/128",
    )

    /**
     * Собрать полный JSON-конфиг Xray.
     * @param outbound VPN-outbound (xray-JSON сервера).
     * @param allOutbounds outbound'ы для тестовых слотов.
     * @param logLevel уровень логирования Xray.
     */
    fun build(
        outbound: JSONObject,
        allOutbounds: List<JSONObject> = emptyList(),
        logLevel: String = "warning",
    ): String {
        // The string round-trip makes a separate copy, so overwriting any existing tag with
        // "proxy" does not touch the caller's object.
        val vpn = JSONObject(outbound.toString()).put("tag", "proxy")

        val inbounds = JSONArray().put(
            JSONObject()
                .put("tag", "socks")
                .put("listen", "127.0.0.1")
                .put("port", SOCKS_PORT)
                .put("protocol", "socks")
                .put("settings", JSONObject().put("auth", "noauth").put("udp", true).put("ip", "127.0.0.1")),
        )

        // The proxy goes first because Xray sends traffic that matches no routing rule to the
        // first outbound.
        val outbounds = JSONArray()
            .put(vpn)
            .put(JSONObject().put("tag", "direct").put("protocol", "freedom"))
            .put(JSONObject().put("tag", "block").put("protocol", "blackhole"))

        val routingRules = JSONArray()
        var testIndex = 0
        // take caps the slots; with 40 outbounds only the first 32 get ports, 10820 through 10851.
        for (ob in allOutbounds.take(MAX_TESTS)) {
            val testTag = "test$testIndex"
            inbounds.put(
                JSONObject()
                    .put("tag", testTag)
                    .put("listen", "127.0.0.1")
                    .put("port", TEST_PORT_BASE + testIndex)
                    .put("protocol", "socks")
                    .put("settings", JSONObject().put("auth", "noauth").put("udp", false)),
            )
            // Each test outbound is a copy tagged t0, t1 and so on, so it cannot clash with
            // "proxy", "direct" or "block".
            outbounds.put(JSONObject(ob.toString()).put("tag", "t$testIndex"))
            // Test rules are put before the general rules because Xray applies the first matching
            // rule, so a slot's traffic always reaches its own outbound.
            routingRules.put(
                JSONObject()
                    .put("inboundTag", JSONArray().put(testTag))
                    .put("outboundTag", "t$testIndex"),
            )
            testIndex++
        }

        // These rules follow the test rules and so apply only to traffic that no test rule has
        // already matched.
        routingRules
            // Обход приватных сетей → прямой.
            .put(
                JSONObject()
                    .put("ip", JSONArray(PRIVATE_RANGES))
                    .put("outboundTag", "direct"),
            )
            // UDP на 443 (QUIC) → блокируем.
            .put(
                JSONObject()
                    .put("network", "udp")
                    .put("port", "443")
                    .put("outboundTag", "block"),
            )

        // Level 0 timeouts are in seconds: a 6 s handshake, 300 s idle, and 2 s or 5 s after one
        // direction closes.
        val policy = JSONObject().put(
            "levels",
            JSONObject().put(
                "0",
                JSONObject()
                    .put("handshake", 6)
                    .put("connIdle", 300)
                    .put("uplinkOnly", 2)
                    .put("downlinkOnly", 5),
            ),
        )

        val config = JSONObject()
            .put("log", JSONObject().put("loglevel", logLevel).put("access", "none").put("dnsLog", false))
            .put("inbounds", inbounds)
            .put("outbounds", outbounds)
            .put("routing", JSONObject().put("domainStrategy", "AsIs").put("rules", routingRules))
            .put("policy", policy)

        return config.toString()
    }

    /**
     * Hostname сервера резолвится в IPv4 и подставляется в address; исходное имя
     * сохраняется в пустых serverName/host транспортных настроек.
     */
    fun withResolvedAddress(proxy: JSONObject): JSONObject {
        val result = JSONObject(proxy.toString())
        val addr = serverHost(result) ?: return result
        val looksHostname = addr.any { it.isLetter() } && !addr.contains(':')
        if (!looksHostname) return result

        // The DNS lookup runs synchronously. If it fails or yields no IPv4 address, the unchanged
        // copy is returned.
        val ip = runCatching {
            InetAddress.getAllByName(addr).firstOrNull { it is Inet4Address }
        }.getOrNull() ?: return result
        val ipStr = ip.hostAddress

        // The original name fills serverName or host only where these are empty, so values that
        // are already set are kept.
        result.optJSONObject("streamSettings")?.let { ss ->
            listOf("tlsSettings", "realitySettings").forEach { sec ->
                ss.optJSONObject(sec)?.let { s ->
                    if (s.optString("serverName").isEmpty()) s.put("serverName", addr)
                }
            }
            listOf("wsSettings", "httpupgradeSettings", "xhttpSettings", "splithttpSettings").forEach { sec ->
                ss.optJSONObject(sec)?.let { s ->
                    if (s.optString("host").isEmpty()) s.put("host", addr)
                }
            }
        }

        // getJSONObject cannot fail here, because serverHost returned non-null only after finding
        // "settings".
        val settings = result.getJSONObject("settings")
        // Only the top-level address and vnext or servers entries equal to the original name are
        // replaced.
        if (settings.optString("address") == addr) settings.put("address", ipStr)
        listOf("vnext", "servers").forEach { key ->
            settings.optJSONArray(key)?.let { arr ->
                for (i in 0 until arr.length()) {
                    val item = arr.getJSONObject(i)
                    if (item.optString("address") == addr) item.put("address", ipStr)
                }
            }
        }
        return result
    }

    /**
     * Returns the top-level address, otherwise the first non-empty address from the first entry of
     * vnext, servers or peers. For a peer endpoint "host:51820" it returns "host".
     */
    fun serverHost(o: JSONObject): String? {
        val s = o.optJSONObject("settings") ?: return null
        val a = s.optString("address")
        if (a.isNotEmpty()) return a
        for (key in listOf("vnext", "servers", "peers")) {
            val arr = s.optJSONArray(key) ?: continue
            val first = arr.optJSONObject(0) ?: continue
            val addr = first.optString("address")
                .ifEmpty { first.optString("endpoint").substringBeforeLast(':') }  // "host:port"
            if (addr.isNotEmpty()) return addr
        }
        return null
    }

    /** Извлечь сервера из формата environment (xray_json | links). */
    fun servers(env: JSONObject): List<LinkParser.Server> {
        // A missing items array gives an empty list. An unknown format or an item that cannot be
        // parsed adds nothing.
        val items = env.optJSONArray("items") ?: return emptyList()
        val format = env.optString("format")
        val out = mutableListOf<LinkParser.Server>()
        for (i in 0 until items.length()) {
            when {
                format == "links" -> LinkParser.parse(items.optString(i))?.let(out::add)
                format == "xray_json" -> items.optJSONObject(i)?.let(::fromXrayJson)?.let(out::add)
            }
        }
        return out
    }

    /**
     * Конвертация xray-JSON элемента в [LinkParser.Server]: берём outbound с tag "proxy"
     * и прокси-протоколом, иначе первый outbound с прокси-протоколом.
     */
    private fun fromXrayJson(o: JSONObject): LinkParser.Server? {
        val outs = o.optJSONArray("outbounds") ?: return null
        val candidates = (0 until outs.length()).mapNotNull { outs.optJSONObject(it) }
        // A "proxy"-tagged proxy protocol wins; for outbounds [freedom, vmess tagged "x", vless
        // tagged "proxy"], the vless one is chosen.
        val vpn = candidates.firstOrNull { it.optString("tag") == "proxy" && it.optString("protocol") in PROXY_PROTOCOLS }
            ?: candidates.firstOrNull { it.optString("protocol") in PROXY_PROTOCOLS }
            ?: return null
        // dialerProxy names another outbound's tag, which a config built around this single
        // outbound would not contain, so it is removed on a copy.
        val vpnClean = JSONObject(vpn.toString()).also { m ->
            m.optJSONObject("streamSettings")?.optJSONObject("sockopt")?.remove("dialerProxy")
        }
        // The name falls back from remarks to the server host, and then to "VPN".
        val name = o.optString("remarks").ifEmpty { serverHost(vpnClean) ?: "VPN" }
        return LinkParser.Server(name, vpnClean)
    }
}
