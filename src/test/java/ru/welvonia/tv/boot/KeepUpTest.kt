/*
 * Exercises each path that brings a wanted VPN back, end to end, through an AndroidHost that
 * delivers broadcasts, advances the clock and looks up the running TvVpnService. Every test begins
 * subscribed, with a fresh Repository redeeming a promo code, and with VPN consent granted. Every
 * test ends by stopping the VPN and idling the host. Connection state is read from the Store
 * through VpnStatus. Log lines under the WelvoNiaBoot and WelvoNiaVpn tags show which trigger
 * acted.
 */
package ru.welvonia.tv.boot

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import host.AndroidHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import ru.welvonia.tv.TestBackend
import ru.welvonia.tv.data.Store
import ru.welvonia.tv.ui.SettingsJobsTest.Companion.until
import ru.welvonia.tv.vpn.TvVpnService
import ru.welvonia.tv.vpn.VpnController
import ru.welvonia.tv.vpn.VpnStatus

/**
 * What keeps a wanted VPN up on a subscribed TV: power-on, an app update, the watchdog alarm, the periodic job,
 * the clock broadcast; a network change reconnects.
 */
@RunWith(RobolectricTestRunner::class)
class KeepUpTest {
    private val host = AndroidHost()
    private val store = Store(host.app)
    /**
     * A getter, so each read asks the host again; the tests treat null as "no service running".
     */
    private val service get() = host.service(TvVpnService::class.java)

    @Before
    fun subscribed() {
        val repository = TestBackend.repository()
        runBlocking { repository.redeem(TestBackend.promoCode()) }
        host.grantVpnConsent()
        // A static of this process; each test stands for a new process.
        AutoStart::class.java.getDeclaredField("startedAt").apply { isAccessible = true }.setLong(null, -30_000L)
    }

    @After
    fun down() {
        VpnController.stop(host.app)
        host.idle()
    }

    private fun connected() = host.until { VpnStatus.read(store).state == VpnStatus.State.CONNECTED }

    /**
     * True once any line logged under tag carries exactly this message.
     */
    private fun log(tag: String, msg: String) = ShadowLog.getLogsForTag(tag).any { it.msg == msg }

    @Test
    fun bootStartsTheWantedVpnAndSchedulesTheJob() {
        store.wantConnected = true
        store.put(Store.LAST_BOOT, "the boot before")
        // The stored boot mark differs from the current one, so this broadcast counts as a
        // power-on; job 4201 is what it leaves pending.
        host.broadcast(Intent.ACTION_BOOT_COMPLETED)
        assertNotNull(service)
        assertNotNull(host.app.getSystemService(JobScheduler::class.java)!!.getPendingJob(4201))
        connected()
    }

    @Test
    fun packageReplacedStartsTheWantedVpnAndRecordsTheBoot() {
        store.wantConnected = true
        // No LAST_BOOT is stored beforehand; the update broadcast alone starts the service and
        // writes one.
        host.broadcast(Intent.ACTION_MY_PACKAGE_REPLACED)
        assertNotNull(service)
        assertNotNull(store.get(Store.LAST_BOOT))
        connected()
    }

    @Test
    fun watchdogRestartsADroppedVpnThenCancelsItselfWhenUnwanted() {
        VpnController.start(host.app)
        host.idle()
        connected()
        val dropped = service!!
        dropped.stopSelf()
        host.idle()
        assertNull(service)
        // Two minutes on the host clock let the watchdog alarm fire, and it starts a new service
        // instance rather than the stopped one.
        host.advance(2 * 60_000L)
        assertNotSame(dropped, service!!)
        connected()

        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        assertFalse(alarms.scheduledAlarms.isEmpty())
        // With the VPN no longer wanted, the next firing leaves it down and clears every scheduled
        // alarm.
        store.wantConnected = false
        host.advance(2 * 60_000L)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun periodicJobStartsTheVpnOnANewBoot() {
        store.wantConnected = true
        store.put(Store.LAST_BOOT, "the boot before")
        AutoStart.INSTANCE.schedule(host.app)
        // Fourteen minutes pass with no service. The fifteenth is when the periodic job first
        // runs, sees a new boot, and starts the VPN.
        host.advance(14 * 60_000L)
        assertNull(service)
        host.advance(60_000L)
        assertTrue(log("WelvoNiaBoot", "power-on, woken by job: starting the VPN"))
        connected()
    }

    @Test
    fun clockBroadcastRestartsADroppedVpn() {
        store.wantConnected = true
        // No LAST_BOOT is stored, so this is not a new boot (isNewBoot is false for a null seen
        // mark); the start comes from the wanted tunnel being down.
        host.broadcast(Intent.ACTION_TIME_CHANGED)
        assertTrue(log("WelvoNiaBoot", "tunnel was down, started again by clock"))
        assertNotNull(service)
        connected()
    }

    @Test
    fun networkChangeReconnects() {
        VpnController.start(host.app)
        connected()
        // The service registered exactly one network callback. Two available networks with
        // different ids are what it logs as a network change.
        val callbacks = shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        assertEquals(1, callbacks.size)
        for (id in 101..102) callbacks.single().onAvailable(ShadowNetwork.newInstance(id))
        host.until { log("WelvoNiaVpn", "restart: network changed") }
        connected()
    }

    @Test
    fun aPowerOnStartIsLeftToSettleForThirtySeconds() {
        store.wantConnected = true
        store.put(Store.LAST_BOOT, "the boot before")
        // A job run right after a power-on start, with the service stopped, must not start it
        // again while the 30-second settle window lasts. After 31 s the same run does start it.
        AutoStart.INSTANCE.run(host.app, "boot")
        host.idle()
        connected()
        service!!.stopSelf()
        AutoStart.INSTANCE.run(host.app, "job")
        host.idle()
        assertNull(service)
        host.advance(31_000L)
        AutoStart.INSTANCE.run(host.app, "job")
        host.idle()
        assertNotNull(service)
        connected()
    }

    @Test
    fun schedulingAgainKeepsThePendingJobsPeriodAndAnUnwantedVpnStaysOff() {
        // wantConnected stays at its false default here, so the job may record the boot but must
        // start nothing.
        store.put(Store.LAST_BOOT, "the boot before")
        AutoStart.INSTANCE.schedule(host.app)
        host.advance(10 * 60_000L)
        // If this second call restarted the period, no job would run in the next 5 minutes and
        // LAST_BOOT would still hold the old mark.
        AutoStart.INSTANCE.schedule(host.app)
        host.advance(5 * 60_000L)
        assertNotEquals("the boot before", store.get(Store.LAST_BOOT)) // the job ran, 15 minutes after the first
        assertNull(service)
    }
}
