package ru.welvonia.tv.ui

import host.AndroidHost
import host.Start
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import ru.welvonia.tv.TestBackend
import ru.welvonia.tv.data.Repository
import ru.welvonia.tv.vpn.VpnController

/**
 * A new TV for a job test: a fresh device on the backend stand-in at [base] (prepared by [setup] first), the app
 * launched through AndroidHost and driven as the start drives it. Closing turns the VPN off.
 */
class Tv(base: String = TestBackend.backend.base(), setup: suspend (Repository) -> Unit = {}) : Closeable {
    val repository = TestBackend.repository(base).also { runBlocking { setup(it) } }
    val store = repository.store
    val host = AndroidHost()
    val activity: MainActivity = host.launchApp()
    val model get() = activity.viewModelStore.let { it.get(it.keys().single()) } as MainViewModel

    fun screen(): List<String> = Start.Session.screen(activity).lines().map { it.drop(2) }

    /** Turns the main looper until [done] holds, 20 s at most. */
    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            host.idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("$what; screen:\n" + screen().joinToString("\n"))
    }

    /** Lets the app's work in hand finish (so the poller is waiting), then [ms] of looper time pass. */
    fun poll(ms: Long) {
        host.settle(10_000)
        host.advance(ms)
    }

    /** Waits until a line of the screen starts with [text]. */
    fun await(text: String) = until("no «$text»") { shown(text) }

    fun shown(text: String) = screen().any { it.startsWith(text) }

    /** Clicks the view showing [label] once it shows. */
    fun press(label: String) {
        await(label)
        Start.Session.press(activity, label)
        host.idle()
    }

    /** Remote keys, one character each (digits), or one key name. */
    fun keys(names: String) {
        for (name in if (names.all(Char::isDigit)) names.map(Char::toString) else listOf(names)) {
            Start.Session.key(activity, name)
            host.idle()
        }
    }

    override fun close() {
        VpnController.stop(host.app)
        host.idle()
    }

    companion object {
        /** A loopback port that nothing listens on. */
        fun closedPort() = ServerSocket(0).use { it.localPort }

        /** Makes [port] listen again, relaying each connection to the backend stand-in. */
        fun relay(port: Int): ServerSocket = ServerSocket(port, 50, InetAddress.getLoopbackAddress()).also { server ->
            val to = java.net.URI(TestBackend.backend.base()).port
            thread(isDaemon = true) {
                while (true) {
                    val a = runCatching { server.accept() }.getOrNull() ?: break
                    val b = Socket(InetAddress.getLoopbackAddress(), to)
                    for ((from, into) in listOf(a to b, b to a)) thread(isDaemon = true) {
                        runCatching { from.getInputStream().transferTo(into.getOutputStream()); into.shutdownOutput() }
                    }
                }
            }
        }
    }
}
