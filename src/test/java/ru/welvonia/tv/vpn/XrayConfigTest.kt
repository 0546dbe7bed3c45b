/*
 * Pins the layout XrayConfig.build writes, how servers() takes one proxy outbound per xray_json
 * item, and how withResolvedAddress swaps a host name for its address. Values are read by slash
 * paths through LinkParserTest's at helper.
 */
package ru.welvonia.tv.vpn

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.welvonia.tv.vpn.LinkParserTest.Companion.at

/** The engine config: the VPN outbound, a test slot per server, private ranges direct; servers of xray_json profiles. */
class XrayConfigTest {
    @Test fun buildsProxyTestSlotsAndRules() {
        val vpn = JSONObject("""{"protocol":"vless","settings":{}}""")
        val servers = (0..32).map { JSONObject().put("protocol", "trojan").put("n", it) }
        val c = JSONObject(XrayConfig.build(vpn, servers))
        // 33 inbounds are the local SOCKS one plus 32 test ones, the last being test31 on port
        // 10851.
        assertEquals(
            listOf("socks", "127.0.0.1", 10808, true, 33, "test31", 10851, "warning"),
            listOf("inbounds/0/tag", "inbounds/0/listen", "inbounds/0/port", "inbounds/0/settings/udp")
                .map { at(c, it) } + c.getJSONArray("inbounds").length() +
                listOf("inbounds/32/tag", "inbounds/32/port", "log/loglevel").map { at(c, it) },
        )
        val outs = c.getJSONArray("outbounds")
        assertEquals(
            listOf("proxy:vless", "direct:freedom", "block:blackhole", "t0:trojan", "t31:trojan"),
            listOf(0, 1, 2, 3, 34).map { outs.getJSONObject(it).run { getString("tag") + ":" + getString("protocol") } },
        )
        // 35 outbounds are proxy, direct, block and t0 to t31; t31 carries server 31, so server 32
        // of the 33 gets no slot, and the caller's vpn object gains no tag.
        assertEquals(listOf(35, 31, false), listOf(outs.length(), at(c, "outbounds/34/n"), vpn.has("tag")))
        val rules = c.getJSONObject("routing").getJSONArray("rules")
        // 34 rules: one per test slot, then private ranges sent direct at index 32 and UDP to port
        // 443 blocked at 33.
        assertEquals(34, rules.length())
        assertEquals("""{"inboundTag":["test5"],"outboundTag":"t5"}""", rules.getString(5))
        assertEquals(JSONArray(XrayConfig.PRIVATE_RANGES).toString() + " direct", "${at(c, "routing/rules/32/ip")} ${at(c, "routing/rules/32/outboundTag")}")
        assertEquals("udp 443 block", listOf("network", "port", "outboundTag").joinToString(" ") { rules.getJSONObject(33).getString(it) })
    }

    @Test fun xrayJsonItemsGiveTheirProxyOutbound() {
        // The first item's outbound tagged proxy is taken over direct and alt and is named by
        // remarks; the second has only one outbound and no remarks, so it is named by its address;
        // the third, with only freedom, yields nothing.
        val profile = JSONObject().put("format", "xray_json").put("items", JSONArray()
            .put(JSONObject("""{"remarks":"Рига","outbounds":[{"tag":"direct","protocol":"freedom"},
                {"tag":"alt","protocol":"trojan"},
                {"tag":"proxy","protocol":"vless","settings":{"vnext":[{"address":"x.example"}]},
                 "streamSettings":{"sockopt":{"dialerProxy":"frag","mark":1}}}]}"""))
            .put(JSONObject("""{"outbounds":[{"protocol":"trojan","settings":{"servers":[{"address":"y.example"}]}}]}"""))
            .put(JSONObject("""{"outbounds":[{"protocol":"freedom"}]}""")))
        val servers = XrayConfig.servers(profile)
        assertEquals(listOf("Рига" to "vless", "y.example" to "trojan"), servers.map { it.name to it.outbound.getString("protocol") })
        // dialerProxy is dropped from sockopt while mark stays.
        assertEquals("""{"mark":1}""", at(servers[0].outbound, "streamSettings/sockopt").toString())
        // put changes the same profile object, so this call sees format yaml and gets no servers.
        assertEquals(emptyList<Any>(), XrayConfig.servers(profile.put("format", "yaml")))
    }

    @Test fun resolvedAddressKeepsTheNameForTls() {
        val ob = JSONObject("""{"settings":{"servers":[{"address":"localhost"}]},"streamSettings":{"tlsSettings":{}}}""")
        val r = XrayConfig.withResolvedAddress(ob)
        assertEquals(listOf("127.0.0.1", "localhost"), listOf(at(r, "settings/servers/0/address"), at(r, "streamSettings/tlsSettings/serverName")))
    }
}
