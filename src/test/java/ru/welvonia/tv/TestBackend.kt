package ru.welvonia.tv

import host.Backend
import org.robolectric.RuntimeEnvironment
import ru.welvonia.tv.data.Repository

/**
 * The one backend stand-in of the whole run. Repository is a JVM singleton whose Api keeps the base it
 * was made with, and all tests share one Robolectric sandbox, so every test reaches the backend here.
 */
object TestBackend {
    @JvmStatic
    val backend: Backend by lazy { Backend.start(0).also { System.setProperty("welvonia.api.base", it.base()) } }
    private var cards = 50_000_000

    /** A Repository made anew for this test's application (its own store, so a new device), its Api at [base]. */
    @JvmStatic
    @JvmOverloads
    fun repository(base: String = backend.base()): Repository {
        System.setProperty("welvonia.api.base", base)
        Repository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return Repository.get(RuntimeEnvironment.getApplication())
    }

    /** A promo code of [days] no device has redeemed yet (a code counts for one device only). */
    @JvmStatic
    @JvmOverloads
    fun promoCode(days: Int = 30): String = synchronized(backend) { (++cards).toString().also { backend.promoCodes[it] = days } }
}
