/*
 * Checks that VpnStatus survives a round trip through the Store, with a broadcast on each publish,
 * and that current() turns ERROR into STOPPED while ActivityManager does not list TvVpnService.
 */
package ru.welvonia.tv.vpn

import android.app.ActivityManager
import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.welvonia.tv.data.Store
import ru.welvonia.tv.vpn.VpnStatus.State

/** The status as stored and broadcast, and as the UI is given it. */
@RunWith(RobolectricTestRunner::class)
class VpnStatusTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = Store(app)

    @Test fun readsWhatWasPublished() {
        // A store with nothing published reads as STOPPED.
        assertEquals(State.STOPPED, VpnStatus.read(store).state)
        val up = VpnStatus(State.CONNECTED, server = "Германия", since = 5, serverKey = "k")
        VpnStatus.publish(app, store, up)
        assertEquals(up, VpnStatus.read(store))
        assertEquals(VpnStatus.ACTION, shadowOf(app).broadcastIntents.last().action)
        // An unknown state name such as PAUSED reads as STOPPED with since 0 and every other field
        // at its default.
        store.put(Store.VPN_STATUS, """{"state":"PAUSED"}""")
        assertEquals(VpnStatus(State.STOPPED, since = 0), VpnStatus.read(store))
    }

    @Test fun errorCountsAsUpOnlyWhileTheServiceRuns() {
        VpnStatus.publish(app, store, VpnStatus(State.ERROR, message = "нет серверов"))
        // With no service listed, the ERROR is reported as STOPPED, while the EXPIRED below passes
        // through unchanged.
        assertEquals(State.STOPPED, VpnStatus.current(app, store).state)
        VpnStatus.publish(app, store, VpnStatus(State.EXPIRED))
        assertEquals(State.EXPIRED, VpnStatus.current(app, store).state)

        val running = ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, TvVpnService::class.java)
            pid = 1
        }
        // Listing the service makes current() return the published ERROR, checked through its
        // message.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        VpnStatus.publish(app, store, VpnStatus(State.ERROR, message = "нет серверов"))
        assertEquals("нет серверов", VpnStatus.current(app, store).message)
    }
}
