package ru.welvonia.tv.vpn

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Which server to try first, when to switch to a faster one, when to measure again. */
class ServerPickerTest {
    private val now = System.currentTimeMillis()
    private fun entry(key: String, location: String, adFree: Boolean = false) =
        ServerEntry(key, key, "", key, adFree, location, JSONObject())
    private fun ok(bps: Double, at: Long = now) = Speed(bps, 10, at, true)

    private val a = entry("a", "DE")
    private val b = entry("b", "DE")
    private val d = entry("d", "DE")
    private val f = entry("f", "DE")
    private val c = entry("c", "NL:yt", adFree = true)
    private val x = entry("x", "FR")
    private val all = listOf(a, b, d, f, c, x)
    private val speeds = mapOf("a" to ok(1000.0), "b" to ok(2000.0), "d" to Speed(0.0, 0, now, false), "x" to ok(10.0))

    private fun order(location: String, speeds: Map<String, Speed>, locked: Set<String> = emptySet()) =
        ServerPicker.order(all, location, speeds, locked).joinToString("") { it.key }

    @Test fun order() {
        // The location first (live by speed, unmeasured, failed), then the rest, locked ones last.
        assertEquals("afdxcb", order("DE", speeds, setOf("b")))
        // An ad-free server within 90 % of the fastest goes first.
        assertEquals("cbaxfd", order("auto", speeds + ("c" to ok(1800.0))))
        assertEquals("bcaxfd", order("auto", speeds + ("c" to ok(1799.0))))
        assertEquals(order("auto", speeds), order("IT", speeds))
    }

    @Test fun better() {
        assertEquals(b, ServerPicker.better(null, all, "DE", speeds))
        assertNull(ServerPicker.better("b", all, "DE", speeds))
        // Within the location only a gain of 25 % is worth a switch.
        assertNull(ServerPicker.better("a", all, "DE", speeds + ("a" to ok(1601.0))))
        assertEquals(b, ServerPicker.better("a", all, "DE", speeds + ("a" to ok(1600.0))))
        // Off the chosen location any live server of it wins; an unmeasured one never does.
        assertEquals(b, ServerPicker.better("x", all, "DE", speeds + ("x" to ok(9000.0))))
        assertNull(ServerPicker.better("x", all, "NL:yt", speeds))
    }

    @Test fun needsTest() {
        val fresh = all.associate { it.key to Speed(0.0, 0, now, false) }
        assertEquals(
            listOf(false, false, true, true),
            listOf(
                ServerPicker.needsTest(emptyList(), speeds, now),
                ServerPicker.needsTest(all, fresh, now),
                ServerPicker.needsTest(all, fresh - "c", now),
                ServerPicker.needsTest(all, fresh + ("c" to ok(1.0, now - ServerPicker.MAX_AGE_MS - 1)), now),
            ),
        )
    }
}
