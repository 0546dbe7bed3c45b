/*
 * Runs the app's screens against TestBackend. Each test changes something on the backend side (a
 * redeemed code, a claimed pairing, a paid payment, another device taking the subscription). It
 * then waits for the Russian texts the screen should show in response.
 */
package ru.welvonia.tv.ui

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvonia.tv.TestBackend
import ru.welvonia.tv.data.Api

/** The account jobs through MainActivity on the backend stand-in: start, offline, revoked, devices, subscription, promo. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @Test
    fun startRegistersAndHomeFollowsTheBackendsSubscription() = Tv().use { tv ->
        tv.await("Подписки пока нет")
        assertTrue(tv.store.token != null)
        runBlocking { tv.repository.redeem(TestBackend.promoCode(12)) } // the backend now holds a subscription
        tv.poll(300_000) // the next state poll brings it
        tv.await("12 дней")
        tv.await("Подписка активна")
    }

    @Test
    fun offlineScreenRetriesOnceTheApiIsBack() {
        // Nothing answers on this port at first, so the offline screen appears. Pressing Повторить
        // only after relay(port) is opened must reach home.
        val port = Tv.closedPort()
        Tv("http://127.0.0.1:$port").use { tv ->
            tv.await("Нет связи с сервером")
            Tv.relay(port).use {
                tv.press("Повторить")
                tv.await("Подписки пока нет")
            }
        }
    }

    @Test
    fun anotherTvTakingTheSubscriptionRevokesThisOneWhichStartsOver() {
        // Each run gets a unique Telegram user because one backend serves every test in the run.
        val user = "user-" + System.nanoTime()
        Tv { a ->
            a.redeem(TestBackend.promoCode())
            val pairing = a.startPairing().first
            TestBackend.backend.claim(pairing.id, user)
            a.confirmPairing(pairing.id)
        }.use { tv ->
            tv.await("30 дней")
            // A second device registers with its own Api and pairs to the same Telegram user. This
            // TV then has to show that the subscription moved away.
            val other = Api(TestBackend.backend.base())
            other.token = other.register("other-" + user, null).first
            val id = other.startPairing().getJSONObject("pairing").getString("id")
            TestBackend.backend.claim(id, user)
            other.confirmPairing(id)
            tv.poll(300_000)
            tv.await("Подписка на другом устройстве")
            tv.press("Начать заново на этом телевизоре")
            tv.await("Подписки пока нет")
        }
    }

    @Test
    fun devicesPairingShowsQrAndIsClaimedRejectedThenConfirmed() = Tv().use { tv ->
        tv.press("Устройства")
        val user = "user-" + System.nanoTime()
        // The loop's second pairing must have a new id: after a rejection the old code is not
        // shown again.
        var last: String? = null
        // The first answer rejects the claimed pairing and brings back a QR code; the second
        // confirms it.
        for (answer in listOf("Это не я", "Подтвердить")) {
            tv.await("Код одноразовый и только для этого телевизора") // under the QR code
            val id = tv.model.ui.pairing.pairing!!.id
            assertNotEquals(last, id)
            last = id
            TestBackend.backend.claim(id, user)
            tv.poll(3_000)
            tv.await("Привязать к Telegram «$user»?")
            tv.press(answer)
        }
        tv.await("Готово! Телевизор привязан к Telegram.")
        tv.press("На главную")
        tv.await("Telegram привязан")
    }

    @Test
    fun subscriptionPlansPaymentQrCardAndAPaidPaymentIsNoticed() = Tv().use { tv ->
        tv.press("Подписка")
        tv.await("90 дней — ")
        // Plan buttons are labelled with days and a price, so the 30-day plan is picked by its
        // prefix.
        tv.press(tv.screen().first { it.startsWith("30 дней — ") })
        tv.await("Наведите камеру телефона на QR-код, выберите банк и подтвердите оплату")
        val link = tv.model.ui.pay.link!!
        tv.press("Нет банка? Оплатить картой")
        tv.await("Наведите камеру телефона на QR-код и оплатите картой на сайте")
        // The payment record is keyed by the link's URL, and marking it paid is the change the
        // screen must notice.
        TestBackend.backend.payments[link.url]!!.paid = true
        tv.poll(4_000)
        tv.await("Оплата прошла!")
    }

    @Test
    fun promoTypedOnTheRemoteActivatesWrongCodesAreRejectedUntilRateLimited() = Tv().use { tv ->
        fun enter(code: String, reply: String) {
            tv.keys(code)
            // Each code waits until the promo request has finished and its reply is on screen, so
            // replies are not mixed up between codes.
            tv.until("no «$reply»") { !tv.model.ui.promo.busy && tv.shown(reply) }
        }
        tv.press("Промокод")
        enter("00000000", "Код не подошёл. Проверьте цифры на визитке.")
        enter(TestBackend.promoCode(21), "Готово! Подписка активирована на 21 день.")
        tv.press("На главную")
        tv.await("21 день")
        tv.press("Промокод")
        // The wrong codes here are the second to fifth overall, counting the one before the valid
        // code, and get the plain rejection. The sixth hits the rate limit.
        repeat(4) { enter("00000000", "Код не подошёл.") }
        enter("00000000", "Слишком много попыток. Попробуйте через 15 минут.")
    }
}
