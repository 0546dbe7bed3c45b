package ru.welvonia.tv.data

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
        val e = assertThrows(ApiException::class.java) { runBlocking { repo.fetchProfile() } }
        assertEquals(403 to "subscription_inactive", e.status to e.code)
        assertEquals(token, repo.store.token)
    }
}
