/*
 * Builds LinkParser servers that differ only in name and host, runs them through
 * ServerCatalog.entries, and then through locations. The tests check key, country, title, ad-free
 * flag and location key per entry, and the grouping, order and titles of locations. The tests also
 * check flag building from a country code.
 */
package ru.welvonia.tv.vpn

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** Servers become entries (key, country by flag, title, ad-free location) and then locations. */
class ServerCatalogTest {
    /**
     * A minimal trojan outbound on port 443; the key is built from protocol, host and port.
     */
    private fun server(name: String, host: String) = LinkParser.Server(name, JSONObject().put("protocol", "trojan")
        .put("settings", JSONObject().put("servers", JSONArray().put(JSONObject().put("address", host).put("port", 443)))))

    @Test fun entriesAndLocations() {
        val entries = ServerCatalog.INSTANCE.entries(listOf(
            server("\uD83C\uDDE9\uD83C\uDDEA Франкфурт", "a.example"),
            server("\uD83C\uDDF3\uD83C\uDDF1 Амстердам No Ads", "b.example"),
            server("Fast ★  Server | 10ms", "c.example"),
            server("\uD83C\uDDE9\uD83C\uDDEA Берлин", "a.example"),
            server("Paris \uD83C\uDDEB\uD83C\uDDF7", "d.example"),
        ))
        // A flag at either end of the name sets the country and title. «No Ads» makes the entry
        // ad-free with location NL:yt. A name without a flag keeps a cleaned, lowercased title as
        // its location, and a repeated host gets #2 on its key.
        assertEquals(listOf(
            listOf("trojan|a.example|443|", "DE", "Германия", false, "DE"),
            listOf("trojan|b.example|443|", "NL", "Нидерланды", true, "NL:yt"),
            listOf("trojan|c.example|443|", "", "Fast Server", false, "fast server"),
            listOf("trojan|a.example|443|#2", "DE", "Германия", false, "DE"),
            listOf("trojan|d.example|443|", "FR", "Франция", false, "FR"),
        ), entries.map { listOf(it.key, it.country, it.title, it.adFree, it.location) })

        val locations = ServerCatalog.INSTANCE.locations(entries)
        // Groups by location key in first-seen order, so both DE entries share one location.
        assertEquals(listOf("DE" to 2, "NL:yt" to 1, "fast server" to 1, "FR" to 1), locations.map { it.key to it.servers.size })
        assertEquals(listOf("Германия", "Нидерланды"), locations.take(2).map { it.title })
    }

    @Test fun flagOfCountryCode() {
        // Two letters in any case give a flag, while a three-letter code gives an empty string.
        assertEquals(listOf("\uD83C\uDDF3\uD83C\uDDF1", ""), listOf(ServerCatalog.INSTANCE.flag("nl"), ServerCatalog.INSTANCE.flag("NLD")))
    }
}
