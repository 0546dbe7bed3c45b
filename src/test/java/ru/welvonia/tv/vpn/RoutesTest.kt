package ru.welvonia.tv.vpn

import org.junit.Assert.assertEquals
import org.junit.Test

/** The tunnel's routes are aligned blocks that cover all of IPv4 but the excluded ranges, once each. */
class RoutesTest {
    private fun range(address: String, prefix: Int): LongRange {
        val start = address.split('.').fold(0L) { acc, octet -> acc shl 8 or octet.toLong() }
        assertEquals("$address/$prefix is not aligned", 0L, start and ((1L shl (32 - prefix)) - 1))
        return start until start + (1L shl (32 - prefix))
    }

    @Test fun coverAllButExcludedWithoutOverlap() {
        val routes = Routes.INSTANCE.ipv4().map { range(it.first, it.second) }.sortedBy { it.first }
        val excluded = listOf("10.0.0.0" to 8, "172.16.0.0" to 12, "192.168.0.0" to 16, "127.0.0.0" to 8, "169.254.0.0" to 16)
            .map { (a, p) -> range(a, p) }
        // Routes and holes laid side by side must tile 0 .. 2^32 exactly.
        val tiles = (routes + excluded).sortedBy { it.first }
        assertEquals(0L, tiles.first().first)
        tiles.zipWithNext { x, y -> assertEquals("gap or overlap at ${y.first}", x.last + 1, y.first) }
        assertEquals((1L shl 32) - 1, tiles.last().last)
    }
}
