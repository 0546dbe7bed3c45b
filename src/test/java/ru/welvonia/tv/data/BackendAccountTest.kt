/*
 * Walks one fresh device through the account life cycle on the shared TestBackend: first state,
 * promo redemption, pairing with Telegram, and payment. The pairing is claimed by a raw POST to
 * the deep link, and payment is settled by marking the backend's record for the link URL as paid.
 */
package ru.welvonia.tv.data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvonia.tv.TestBackend

/** The account jobs through Repository against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendAccountTest {
    private val backend = TestBackend.backend

    @Test fun registersRedeemsPairsAndPays() = runBlocking {
        val repo = TestBackend.repository()
        assertEquals("none", repo.refreshState().subscription.status)
        assertFalse(repo.lastRegistrationRestored)

        val promo = repo.redeem(TestBackend.promoCode())
        assertEquals("activated" to 30, promo.outcome to promo.days)
        assertTrue(promo.state.subscription.active)

        val (pairing, deepLink) = repo.startPairing()
        assertEquals("pending", pairing.status)
        // The deep link is a URL on the backend, so posting a JSON name to its /claim path moves
        // the pairing to claimed.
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
        // Creating the link adds no days. Only after its record is paid does the next refresh show
        // 30 more, taking 30 to 60.
        assertEquals(30, repo.refreshState().subscription.daysLeft)
        backend.payments.getValue(link.url).paid = true
        assertEquals(60, repo.refreshState().subscription.daysLeft)
    }
}
