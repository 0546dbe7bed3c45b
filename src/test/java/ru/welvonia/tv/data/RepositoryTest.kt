/*
 * Checks how Repository keeps a token. The first refresh registers, and a restart reuses the
 * stored token. A 401 leads to one registration and a retry, while other errors pass through
 * untouched. Concurrent 401s share a single registration. That last case runs against its own
 * loopback HttpServer, which rejects the token "stale", accepts only the newest issued token, and
 * uses latches to line up the two calls.
 */
package ru.welvonia.tv.data

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvonia.tv.TestBackend

/** Repository keeps the TV registered: a stored token is reused, a forgotten one is replaced once. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @Test fun reusesTokenAndRecoversFromUnauthorized() = runBlocking {
        val first = TestBackend.repository()
        val device = first.refreshState().deviceId // no token yet: registers
        assertFalse(first.lastRegistrationRestored)
        val token = first.store.token

        val restarted = TestBackend.repository() // the app starts again: the stored token is used as is
        restarted.refreshState()
        assertEquals(token, restarted.store.token)

        restarted.store.token = "forgotten" // the backend answers 401: register again, then retry
        assertEquals(device, restarted.refreshState().deviceId)
        assertTrue(restarted.lastRegistrationRestored) // same install id and fingerprint
        assertNotEquals("forgotten", restarted.store.token)
    }

    @Test fun otherErrorsPassThroughWithoutRegistering() = runBlocking {
        val repo = TestBackend.repository()
        repo.refreshState()
        val token = repo.store.token
        // The new device has no subscription, so the profile call gets a 403, which is rethrown as
        // is with the token left alone.
        val e = assertThrows(ApiException::class.java) { runBlocking { repo.fetchProfile() } }
        assertEquals(403 to "subscription_inactive", e.status to e.code)
        assertEquals(token, repo.store.token)
    }

    /**
     * Two calls on a stale token get their 401s together; the first registers. The second's 401 comes
     * [late] (after the first's retry) or while that registration runs. Returns the registrations made.
     */
    private fun registrationsForTwoStaleCalls(late: Boolean): Int {
        // Each stale request waits here until the other has arrived, so both 401s go out together.
        val stale = CountDownLatch(2)
        // Released when a request carrying the newest token succeeds, which is the first call's
        // retry.
        val retried = CountDownLatch(1)
        // Numbers stale requests past the barrier; in the late case the second one waits for that
        // retry before its 401.
        val order = AtomicInteger()
        // Tokens issued so far, named t0, t1 and so on; its size is the number of registrations.
        val tokens = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/tv/v1/") { ex ->
                ex.requestBody.readBytes()
                val token = ex.requestHeaders.getFirst("authorization")?.removePrefix("Bearer ")
                val reply = when {
                    ex.requestURI.path.endsWith("/devices/register") -> {
                        // In the early case registration is held for 300 ms, so the second 401
                        // arrives while it runs.
                        if (!late) Thread.sleep(300)
                        synchronized(tokens) { tokens += "t${tokens.size}"; """{"token":"${tokens.last()}","state":{}}""" }
                    }
                    token == "stale" -> {
                        stale.countDown(); stale.await(5, TimeUnit.SECONDS)
                        if (late && order.getAndIncrement() == 1) retried.await(5, TimeUnit.SECONDS)
                        null
                    }
                    // Only the most recent token passes, so a call that registered again would
                    // make the other's token stale too.
                    token == synchronized(tokens) { tokens.lastOrNull() } -> "{}".also { retried.countDown() }
                    else -> null
                }
                val bytes = (reply ?: """{"error":"unauthorized"}""").toByteArray()
                ex.sendResponseHeaders(if (reply == null) 401 else 200, bytes.size.toLong())
                ex.responseBody.write(bytes)
                ex.close()
            }
            executor = Executors.newCachedThreadPool()
            start()
        }
        try {
            val repo = TestBackend.repository("http://127.0.0.1:${server.address.port}")
            repo.store.token = "stale"
            // Both refreshes run on the IO dispatcher, so their requests are truly concurrent.
            runBlocking { List(2) { async(Dispatchers.IO) { repo.refreshState() } }.awaitAll() }
            assertEquals(synchronized(tokens) { tokens.last() }, repo.store.token)
            // A result of 2 would mean the second call registered again after the first had
            // already replaced the token.
            return tokens.size
        } finally {
            server.stop(0)
            // The base URL is a system property read when the Repository is made, so it is reset
            // here even when the test fails.
            TestBackend.repository() // later tests reach the shared backend stand-in again
        }
    }

    @Test fun unauthorizedTogetherRegistersOnce() {
        assertEquals(1, registrationsForTwoStaleCalls(late = true))
        // The first run sends the second 401 after the first call's retry has succeeded, the
        // second during the 300 ms registration; both must register once.
        assertEquals(1, registrationsForTwoStaleCalls(late = false))
    }
}
