package ru.welvonia.tv.boot

import android.app.job.JobScheduler
import android.content.Intent
import host.AndroidHost
import host.Backend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvonia.tv.data.Repository
import ru.welvonia.tv.data.Store
import ru.welvonia.tv.vpn.TvVpnService
import ru.welvonia.tv.vpn.VpnStatus

/** Power-on with the VPN left on: the boot broadcast brings the VPN up and schedules the periodic job. */
@RunWith(RobolectricTestRunner::class)
class BootTest {
    @Test
    fun bootConnectsWantedVpn() {
        val backend = Backend.start(0)
        System.setProperty("welvonia.api.base", backend.base())
        // The singleton outlives a test; this one must use this test's context and backend.
        Repository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        try {
            val host = AndroidHost()
            host.grantVpnConsent()
            runBlocking { Repository.get(host.app).redeem("31072025") }
            val store = Store(host.app)
            store.wantConnected = true
            store.put(Store.LAST_BOOT, "the boot before")

            host.broadcast(Intent.ACTION_BOOT_COMPLETED)
            assertNotNull(host.service(TvVpnService::class.java))
            assertNotNull(host.app.getSystemService(JobScheduler::class.java)!!.getPendingJob(4201))
            host.settle(20_000)
            assertEquals(VpnStatus.State.CONNECTED, VpnStatus.read(store).state)
        } finally {
            backend.close()
        }
    }
}
