package ru.welvonia.tv.ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.welvonia.tv.data.Subscription
import ru.welvonia.tv.vpn.Speed
import ru.welvonia.tv.vpn.VpnStatus
import unnamed.bh
import unnamed.c60
import unnamed.c70
import unnamed.e4
import unnamed.f21
import unnamed.je
import unnamed.kz
import unnamed.l20
import unnamed.m2
import unnamed.mu
import unnamed.mv0
import unnamed.n30
import unnamed.nk0
import unnamed.o10
import unnamed.oe
import unnamed.qk0
import unnamed.su0
import unnamed.vj
import unnamed.xs
import unnamed.yw0
import unnamed.z20
import unnamed.z60

/**
 * All dates, times and numbers on these screens are formatted with this locale, so month names and
 * decimal separators follow Russian rules.
 */
private val RU = Locale("ru", "RU")

// Rounded YouTube-coloured pill with a play glyph and, optionally, a caption next to it.
fun YouTubeBadge(withoutAds: Boolean, composer: bh, changed: Int, defaults: Int) {
    var adFree = withoutAds
    val composerImpl = composer as mu
    composerImpl.W(-1048044486)
    val defaultAds = defaults and 1
    // Bit 1 of defaults means withoutAds was not passed, and the badge then falls back to no
    // caption.
    val dirty = if (defaultAds != 0) {
        changed or 6
    } else if ((changed and 6) == 0) {
        changed or (if (composerImpl.g(adFree)) 4 else 2)
    } else {
        changed
    }
    if (composerImpl.N(dirty and 1, (dirty and 3) != 2)) {
        if (defaultAds != 0) {
            adFree = false
        }
        val youtube = Palette.youtube
        val shape = nk0.a(6.0f)
        val modifierCompanion = z60.a
        val modifier = c60.O(e4.h(modifierCompanion, youtube, shape), 5.0f, 2.0f)
        val rowPolicy = qk0.a(f21.a, m2.p, composerImpl, 48)
        val keyHash = composerImpl.T
        // This folds the 64-bit key into an Int by xoring its high and low halves.
        val compoundKey = (keyHash xor (keyHash ushr 32)).toInt()
        val locals = composerImpl.l()
        val materialized = yw0.B(composerImpl, modifier)
        // Emit the row node, then set its measure policy, locals, key and modifier.
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(o10.V)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, m2.A, rowPolicy)
        l20.q(composerImpl, m2.z, locals)
        l20.q(composerImpl, m2.B, compoundKey)
        l20.p(composerImpl)
        l20.q(composerImpl, m2.y, materialized)
        val white = oe.c
        Icon(Glyph.PLAY, white, 11.0f, null, 0.0f, composerImpl, 438, 24)
        if (adFree) {
            composerImpl.V(-745671902)
            z20.e(composerImpl, vj.E(modifierCompanion, 3.0f))
            su0.b("без рекламы", null, 0L, 0L, 0L, null, 0L, 0,
                    false, 0, 0, null,
                    mv0.a(Type.small, white, n30.q(11), xs.i, null, 0L, n30.q(13), null, 16646136), composerImpl,
                    6, 0, 65534)
            composerImpl.p(false)
        } else {
            composerImpl.V(-745477780)
            composerImpl.p(false)
        }
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    val endRestartGroup = composerImpl.r()
    // The restart lambda re-invokes the badge with the resolved adFree value and the original
    // defaults.
    endRestartGroup?.d = { restartComposer, _ ->
        YouTubeBadge(adFree, restartComposer, z20.H(changed or 1), defaults)
    }
}

private fun at(modifier: c70, x: Int, y: Int, width: Int, height: Int): c70 {
    return vj.z(je.N(modifier, x, y), width, height)
}

/**
 * A null timestamp gives an empty string rather than a formatted date.
 */
private fun date(ms: Long?): String {
    if (ms != null) {
        val ms = ms.toLong()
        return SimpleDateFormat("d MMMM yyyy", RU).format(Date(ms)) ?: ""
    } else {
        return ""
    }
}

private fun dayTime(ms: Long): String {
    return SimpleDateFormat("d MMMM \u0432 HH:mm", RU).format(Date(ms))
}

private fun phoneSteps(): String {
    return """
                1. Откройте бот ExampleBot в Telegram.
                2. Нажмите «🔗 Подключиться».
                3. Откройте ссылку в приложении Happ на телефоне или компьютере — подписка та же, что на телевизоре.
                """.trimIndent()
}

// Colour and intensity of the power button for the current connection and subscription state.
private fun powerLook(status: VpnStatus, subscription: Subscription?): PowerLook {
    val state = status.state
    // A missing subscription counts as inactive, so this branch wins over any connection state,
    // even CONNECTED or ERROR.
    val inactive = !(subscription != null && subscription.active)
    val connecting = !inactive && (state == VpnStatus.State.CONNECTING || state == VpnStatus.State.RECONNECTING)
    val connected = !inactive && state == VpnStatus.State.CONNECTED
    if (inactive) {
        return PowerLook(
            if (subscription?.status == "expired") Palette.red else Palette.amber,
            0.5f,
            false,
            false
        )
    }
    if (connected) {
        return PowerLook(Palette.green, 1.0f, false, true)
    }
    // ERROR is checked before the connecting states, but only after the inactive and connected
    // cases have been ruled out.
    if (state == VpnStatus.State.ERROR) {
        return PowerLook(Palette.amber, 0.6f, false, false)
    }
    if (connecting) {
        return PowerLook(Palette.blue, 0.7f, true, false)
    }
    // This is the fallback for any other state while the subscription is active, such as
    // disconnected, and has the lowest intensity.
    return PowerLook(kz.g(4284180088L), 0.25f, false, false)
}

// Video quality label for the measured throughput, or null without a successful measurement.
fun quality(speed: Speed?): String? {
    if (speed != null) {
        val okSpeed: Speed? = if (speed.ok) speed else null
        if (okSpeed != null) {
            // Bytes per second become decimal megabytes per second, so 3,000,000 B/s gives 3.0 and
            // "4K".
            val megabytesPerSecond: Double = okSpeed.bytesPerSecond / 1.0E6
            // Each threshold is inclusive: exactly 1.25 MB/s gives "2K", and anything below 0.3
            // gives "SD".
            return if (megabytesPerSecond >= 2.5) {
                "4K"
            } else if (megabytesPerSecond >= 1.25) {
                "2K"
            } else if (megabytesPerSecond >= 0.6) {
                "Full HD"
            } else if (megabytesPerSecond >= 0.3) "HD" else "SD"
        }
    }

    return null
}

fun speedText(speed: Speed?): String? {
    if (speed != null) {
        val okSpeed: Speed? = if (speed.ok) speed else null
        if (okSpeed != null) {
            // The RU locale formats one decimal place with a comma, so 1,234,567 B/s shows as "1,2
            // МБ/с".
            return String.format(RU, "%.1f МБ/с", okSpeed.bytesPerSecond / 1.0E6)
        }
    }

    return null
}

private fun time(ms: Long?): String {
    if (ms != null) {
        val ms = ms.toLong()
        return SimpleDateFormat("HH:mm", RU).format(Date(ms)) ?: ""
    } else {
        return ""
    }
}
