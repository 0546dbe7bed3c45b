/*
 * Calls AutoStart.INSTANCE directly against a real Store on the Robolectric application. One test
 * feeds isNewBoot pairs of a current and a last-seen boot mark. The other stores a one-link
 * profile and a speed record for that server, runs a power-on, and reads back which server choice
 * and boot-check flag remain.
 */
package ru.welvonia.tv.boot

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.welvonia.tv.data.Store
import ru.welvonia.tv.vpn.Speed

/** AutoStart's decisions: what counts as a new boot, and which location a power-on keeps. */
@RunWith(RobolectricTestRunner::class)
class AutoStartTest {
    @Test fun newBootOnlyWhenBothMarksDiffer() {
        // Only the pair with both marks present and different counts as a new boot; a missing
        // current mark or a missing last-seen mark gives false here.
        val starts = listOf("b" to "a", "b" to "b", "b" to null, null to "a").map { (id, seen) -> AutoStart.INSTANCE.isNewBoot(id, seen) }
        assertEquals(listOf(true, false, false, false), starts)
    }

    @Test fun powerOnKeepsAPinnedLocationOnlyWhenFast() {
        val app = RuntimeEnvironment.getApplication()
        val store = Store(app)
        store.putJson(Store.PROFILE, JSONObject().put("format", "links")
            .put("items", JSONArray().put("trojan://p@127.0.0.1:1#%F0%9F%87%A9%F0%9F%87%AA%20Berlin")))
        store.wantConnected = true
        val now = System.currentTimeMillis()
        // The same power-on is repeated at two recorded speeds. At 500,000 the pinned "DE" falls
        // back to auto with no boot check; at 700,000 it stays and bootCheck is set.
        val choices = listOf(500_000.0, 700_000.0).map { bps ->
            store.putJson(Store.SPEED, JSONObject().put("servers", JSONObject().put("trojan|127.0.0.1|1|raw", Speed(bps, 9, now, true).toJson())))
            store.serverChoice = "DE"
            store.put(Store.LAST_BOOT, "the boot before")
            AutoStart.INSTANCE.run(app, "boot")
            store.serverChoice to store.bootCheck
        }
        assertEquals(listOf("auto" to false, "DE" to true), choices)
    }
}
