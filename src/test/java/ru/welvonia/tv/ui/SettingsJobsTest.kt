package ru.welvonia.tv.ui

import android.app.Activity
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.Decoder
import host.AndroidHost
import host.Start.Session.key
import host.Start.Session.press
import host.Start.Session.screen
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.welvonia.tv.TestBackend
import ru.welvonia.tv.data.DeviceInfo
import ru.welvonia.tv.data.Store
import ru.welvonia.tv.vpn.VpnController
import ru.welvonia.tv.vpn.VpnStatus

/** Settings, support and back, on a TV registered with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * Registers the device before the host launches the app.
     */
    private val repository = TestBackend.repository()
    private val host = AndroidHost()

    companion object {
        /** Turns the host until a line of the screen, as the start prints it, begins with [text]; that line. */
        fun AndroidHost.await(activity: Activity, text: String): String {
            repeat(400) {
                idle()
                // The first two characters of every printed line are dropped, both for the match
                // and in the returned line.
                screen(activity).lines().firstOrNull { it.drop(2).startsWith(text) }?.let { return it.drop(2) }
                Thread.sleep(25)
            }
            throw AssertionError("no «$text» on\n" + screen(activity))
        }

        /** Turns the host until [done], 20 s at most. */
        fun AndroidHost.until(done: () -> Boolean) {
            repeat(400) {
                idle()
                if (done()) return
                Thread.sleep(50)
            }
            // The failure message carries the stored VPN status, to show where the connection
            // stalled.
            throw AssertionError("not done; VPN " + VpnStatus.read(Store(app)))
        }
    }

    /** The core and tunnel stand-ins are one per JVM: the VPN goes down before the next test. */
    @After
    fun down() {
        VpnController.stop(host.app)
        host.idle()
    }

    /**
     * Launches a new activity, waits until the menu item shows, and then presses it.
     */
    private fun open(item: String): Activity = host.launchApp<Activity>().also { host.await(it, item); press(it, item) }

    @Test
    fun planetToggleIsKeptInTheStore() {
        val tv = open("Настройки")
        // The awaited line is the full row text, so pressing it hits the toggle whatever follows
        // the match.
        press(tv, host.await(tv, "Анимация планеты: вкл"))
        host.await(tv, "Анимация планеты: выкл")
        assertFalse(Store(host.app).planetAnimation)
        // A new activity and view model read the setting back from the store, so it must have been
        // saved.
        host.await(open("Настройки"), "Анимация планеты: выкл") // a new activity and view model
    }

    @Test
    fun technicalRowsShowAndReconnectRestartsTheEngine() {
        // Sets a 64-byte signature on the package, so the «Подпись» row has something to show.
        val signer = Signature(ByteArray(64) { it.toByte() })
        shadowOf(host.app.packageManager).getInternalMutablePackageInfo(host.app.packageName).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(signer)) }
        // Redeeming a promo code first makes the device subscribed, so the VPN can reach
        // CONNECTED.
        runBlocking { repository.redeem(TestBackend.promoCode()) }
        host.grantVpnConsent()
        VpnController.start(host.app)
        host.until { VpnStatus.read(Store(host.app)).state == VpnStatus.State.CONNECTED }
        val tv = open("Настройки")
        host.await(tv, "connected")
        val rows = screen(tv).lines().map { it.drop(2) }
        // In the printed screen, a row's value is the line right after its label.
        fun row(name: String) = rows[rows.indexOf(name) + 1]
        assertEquals(Store(host.app).get(Store.VPN_STATS), row("Трафик"))
        assertTrue(row("Устройство"), row("Устройство").endsWith(", " + DeviceInfo.INSTANCE.abi))
        assertEquals("1.1.6 (8)", row("Приложение"))
        // The value is the first 16 hex characters of the digest, split into four groups of four
        // and joined by spaces.
        assertEquals(DeviceInfo.INSTANCE.sha256Hex(signer.toByteArray()).take(16).chunked(4).joinToString(" "), row("Подпись"))

        press(tv, "Переподключить")
        // The engine's log line proves that the button restarted it, and the wait below proves
        // that it connected again.
        host.until { ShadowLog.getLogsForTag("WelvoNiaVpn").any { it.msg == "restart: reconnect" } }
        host.until { VpnStatus.read(Store(host.app)).state == VpnStatus.State.CONNECTED }
    }

    @Test
    fun updateCheckShowsTheBackendsNewOffer() {
        val backend = TestBackend.backend
        // A version code of 0 means no offer is newer, so the chip stays hidden until the check is
        // run.
        backend.updateVersionCode = 0
        try {
            val tv = open("Настройки")
            host.await(tv, "Проверить обновление")
            assertFalse(screen(tv).contains("Обновить до"))
            backend.updateVersionCode = 10
            backend.updateVersionName = "1.1.8"
            press(tv, "Проверить обновление")
            host.await(tv, "Обновить до 1.1.8")
        } finally {
            backend.updateVersionCode = 9
            backend.updateVersionName = "1.1.7"
        }
    }

    @Test
    fun supportShowsTheStatesLinkAsQr() {
        val tv = open("Поддержка")
        host.await(tv, "Отсканируйте QR-код")
        val state = repository.cachedState()!!
        host.await(tv, "ID устройства: " + state.deviceId + " · версия 1.1.6")
        assertEquals(TestBackend.backend.base() + "/stand-in/support", state.supportUrl)
        assertEquals(state.supportUrl, qr(tv.window.decorView))
        press(tv, "Настройки и техинформация")
        host.await(tv, "Переподключить")
    }

    @Test
    fun backReturnsHome() {
        val tv = open("Настройки")
        host.await(tv, "Переподключить")
        key(tv, "BACK")
        host.await(tv, "Быстрый выбор сервера")
    }

    /** The text of the QR code a view under [v] draws: its modules read back from the drawing and decoded. */
    private fun qr(v: View): String? {
        // Recurses into children and returns the first text found.
        if (v is ViewGroup) return (0 until v.childCount).firstNotNullOfOrNull { qr(v.getChildAt(it)) }
        val cells = mutableListOf<RectF>()
        // A canvas that records only rounded rectangles: the drawing's background, then one
        // rectangle for each dark module.
        v.draw(object : Canvas() {
            override fun drawRoundRect(l: Float, t: Float, r: Float, b: Float, rx: Float, ry: Float, p: Paint) {
                cells += RectF(l, t, r, b)
            }
        })
        // Fewer than 50 rectangles is taken to mean that this view draws no QR code.
        if (cells.size < 50) return null
        val cell = cells[1].width() // after the white ground, the dark modules inside a 2-module margin
        // The view's width in modules, minus two margin modules on each side. For example, a 290
        // px view with 10 px modules gives 29 − 4 = 25 modules.
        val matrix = BitMatrix((v.width / cell).roundToInt() - 4)
        // Each dark module's grid position comes from its offset in cells, minus the margin of 2.
        for (c in cells.drop(1)) matrix.set((c.left / cell).roundToInt() - 2, (c.top / cell).roundToInt() - 2)
        return Decoder().decode(matrix).text
    }
}
