package ru.welvonia.tv.ui

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.welvonia.tv.TestBackend
import ru.welvonia.tv.vpn.TvVpnService
import ru.welvonia.tv.vpn.VpnStatus

/** The VPN jobs through MainActivity, AndroidHost and the core, tunnel and exit-server stand-ins. */
@RunWith(RobolectricTestRunner::class)
class VpnJobsTest {
    /**
     * A Tv whose setup redeems a promo code, so the home screen shows an active subscription.
     */
    private fun subscribed() = Tv { it.redeem(TestBackend.promoCode()) }

    @Test
    fun powerButtonAsksConsentConnectsWithANotificationThenStops() = subscribed().use { tv ->
        tv.await("Подписка активна")
        tv.keys("DPAD_CENTER") // the power button has the focus
        tv.await("Защищено · ")
        // The host records that the system VPN consent was requested.
        assertTrue(tv.host.consentAsked)
        assertEquals(VpnStatus.State.CONNECTED, VpnStatus.read(tv.store).state)
        val service = tv.host.service(TvVpnService::class.java)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(shadowOf(tv.host.app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty())
        tv.keys("DPAD_CENTER")
        tv.await("VPN выключен")
        // Stopping removes the service from the host, though only after some looper turns.
        tv.until("service still runs") { tv.host.service(TvVpnService::class.java) == null }
        assertEquals(VpnStatus.State.STOPPED, VpnStatus.read(tv.store).state)
    }

    @Test
    fun serversScreenListsLocationsMeasuresSpeedsAndReconnectsOnTheChosenOne() = subscribed().use { tv ->
        tv.keys("DPAD_CENTER")
        tv.await("Защищено · ") // a first connection measures every server by itself
        tv.press("Серверы")
        tv.await("Скорость проверена")
        // Snapshot of the servers' state, so the new measurement can be told apart by a later
        // testedAt.
        val before = tv.model.ui.servers
        assertEquals(listOf("Германия", "Нидерланды"), before.locations.map { it.title }.sorted())
        tv.press("Проверить скорость")
        tv.until("no new speeds") { tv.model.ui.servers.run { !testing && testedAt > before.testedAt } }
        val servers = tv.model.ui.servers
        for (location in servers.locations) tv.await(speedText(servers.speedOf(location))!!) // on its card
        val best = servers.autoBest()!!
        tv.await("${best.title} · ${speedText(servers.speedOf(best))}") // under «Авто»

        val key = VpnStatus.read(tv.store).serverKey
        // Picks a location that has none of the current server's keys, so choosing it forces a
        // reconnect.
        val other = servers.locations.first { location -> location.servers.none { it.key == key } }
        tv.press(other.title)
        tv.until("not on ${other.title}") {
            VpnStatus.read(tv.store).let { s -> s.state == VpnStatus.State.CONNECTED && other.servers.any { it.key == s.serverKey } }
        }
        // The view model keeps the chosen location's key as the choice.
        assertEquals(other.key, tv.model.ui.servers.choice)
    }
}
