/*
 * Drives MainViewModel through a fresh Tv and checks its ui state rather than the screen text.
 * Each test opens a screen and feeds keys or choices. It then turns the looper with tv.until until
 * the backend's answer lands in m.ui. tv.poll lets pending work settle and then advances looper
 * time so the poller runs again. Closing each Tv through use stops the VPN before the next test.
 */
package ru.welvonia.tv.ui

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvonia.tv.TestBackend

/** MainViewModel's rules under the jobs: promo input, payment detection, pairing polling. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    @Test
    fun promoInputErasesSkipsNonDigitsAndFreezesOnceRedeemed() {
        val code = TestBackend.promoCode()
        Tv { it.redeem(code) }.use { tv ->
            val m = tv.model
            m.open(Screen.PROMO)
            "1x2<<<3".forEach(m::promoKey)
            // Traced: 1 is kept, x is skipped, giving 12; the three erases give 1, then empty,
            // then empty again; 3 is added last.
            assertEquals("3", m.ui.promo.input)
            ("<$code").forEach(m::promoKey)
            // The leading < clears the 3, so only the code's digits are sent, and the Tv's setup
            // has already redeemed that code for this device.
            tv.until("not redeemed") { m.ui.promo.success }
            assertEquals("Этот код уже активирован на этом телевизоре.", m.ui.promo.message)
            "<5".forEach(m::promoKey)
            // Once the code is redeemed, both the erase and the new digit are ignored.
            assertEquals(code, m.ui.promo.input)
        }
    }

    /**
     * closedPort leaves nothing listening there, so every submit fails.
     */
    @Test
    fun promoCodeThatCouldNotBeSentKeepsItsDigitsAndAnotherDigitSendsItAgain() = Tv("http://127.0.0.1:${Tv.closedPort()}").use { tv ->
        val m = tv.model
        m.open(Screen.PROMO)
        for (key in "123456789") { // a key clears the message; only a submit brings one back
            m.promoKey(key)
            if (key >= '8') tv.until("not sent") { !m.ui.promo.busy && m.ui.promo.message != null }
            // On 9, take(9) of the eight-character string is still those eight digits, so the
            // ninth digit is not added; the wait above shows that it sent the code again.
            assertEquals("12345678".take(key - '0'), m.ui.promo.input)
        }
    }

    @Test
    fun paymentCountsOnlyOnceTheEndMovesPastTheOneSeenAtTheLink() = Tv { it.redeem(TestBackend.promoCode()) }.use { tv ->
        val m = tv.model
        m.open(Screen.SUBSCRIPTION)
        tv.until("no plans") { m.ui.pay.plans.isNotEmpty() }
        m.choosePlan(m.ui.pay.plans.last())
        tv.until("no link") { m.ui.pay.link != null }
        val pay = m.ui.pay
        assertEquals(m.ui.state!!.subscription.endsAt, pay.baselineEndsAt)
        val seen = m.ui.state
        tv.poll(4_000)
        // Compared by identity, so only a state from a new poll ends the wait.
        tv.until("no poll") { m.ui.state !== seen }
        assertNull(m.ui.pay.paidUntil) // unpaid: the end is the baseline
        m.open(Screen.SUBSCRIPTION) // reopening keeps the link
        assertSame(pay.link, m.ui.pay.link)
        TestBackend.backend.payments[pay.link!!.url]!!.paid = true
        tv.poll(4_000)
        tv.until("payment not noticed") { m.ui.pay.paidUntil != null }
        assertTrue(m.ui.pay.paidUntil!! > pay.baselineEndsAt!!)
        m.open(Screen.HOME)
        assertNull(m.ui.pay.link)
    }

    @Test
    fun expiredPairingIsReplacedAndLeavingTheScreenCancelsThePendingOne() = Tv().use { tv ->
        val m = tv.model
        val backend = TestBackend.backend
        // A zero lifetime makes the first pairing expire at once; the finally restores 600 so that
        // its replacement stays pending.
        backend.pairingSeconds = 0
        val expired = try {
            m.open(Screen.DEVICES)
            tv.until("no pairing") { m.ui.pairing.pairing != null }
            m.ui.pairing.pairing!!.id
        } finally {
            backend.pairingSeconds = 600
        }
        tv.until("expired code kept") { m.ui.pairing.pairing.let { it != null && it.id != expired && it.status == "pending" } }
        val pending = m.ui.pairing.pairing!!.id
        m.open(Screen.HOME)
        tv.until("not cancelled") { runBlocking { tv.repository.pairing(pending) }.status == "cancelled" }
    }
}
