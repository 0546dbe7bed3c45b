package ru.welvonia.tv.data

import host.Backend
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The account jobs through Repository against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendAccountTest {
    private val backend = Backend.start(0)

    @Before fun setUp() {
        System.setProperty("welvonia.api.base", backend.base())
        // The singleton outlives a test; this one must use this test's context and backend.
        Repository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After fun tearDown() {
        backend.close()
        System.clearProperty("welvonia.api.base")
    }

    @Test fun registersRedeemsPairsAndPays() = runBlocking {
        val repo = Repository.get(RuntimeEnvironment.getApplication())
        assertEquals("none", repo.refreshState().subscription.status)
        assertFalse(repo.lastRegistrationRestored)

        val promo = repo.redeem(backend.promoCodes.keys.first())
        assertEquals("activated" to 30, promo.outcome to promo.days)
        assertTrue(promo.state.subscription.active)

        val (pairing, deepLink) = repo.startPairing()
        assertEquals("pending", pairing.status)
        val claim = URL("$deepLink/claim").openConnection() as HttpURLConnection
        claim.requestMethod = "POST"
        claim.doOutput = true
        claim.outputStream.use { it.write("""{"name":"@ivan"}""".toByteArray()) }
        assertEquals(200, claim.responseCode)
        assertEquals("claimed", repo.pairing(pairing.id).status)
        val (confirmed, state) = repo.confirmPairing(pairing.id)
        assertEquals("confirmed", confirmed.status)
        assertEquals("@ivan", state.telegramName)

        val link = repo.paymentLink("month")
        assertTrue(link.sbp && link.url.startsWith(backend.base()))
        assertEquals(30, repo.refreshState().subscription.daysLeft)
        backend.payments.getValue(link.url).paid = true
        assertEquals(60, repo.refreshState().subscription.daysLeft)
    }
}
