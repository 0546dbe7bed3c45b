package ru.welvonia.tv.update

import android.app.Activity
import host.AndroidHost
import host.Start.Session.press
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import ru.welvonia.tv.BuildConfig
import ru.welvonia.tv.TestBackend
import ru.welvonia.tv.data.UpdateInfo
import ru.welvonia.tv.ui.SettingsJobsTest.Companion.await
import ru.welvonia.tv.ui.SettingsJobsTest.Companion.until

/** The backend stand-in's update offer: downloaded, checked, handed to an install session whose result the receiver takes. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Registers the device before the host launches anything.
     */
    private val repository = TestBackend.repository()
    private val host = AndroidHost()
    /**
     * The downloaded package's path in the cache; every test checks that it is gone afterwards.
     */
    private val apk get() = File(host.app.cacheDir, "update.apk")

    @Test
    fun chipDownloadsChecksAndInstallsTheOffer() {
        val tv = host.launchApp<Activity>()
        // No install permission yet: the chip opens the system's setting, where the user allows it.
        press(tv, host.await(tv, "Обновить до 1.1.7"))
        host.until { Updater.canInstall(host.app) }
        press(tv, "Обновить до 1.1.7")
        // The receiver logs this line once it takes the install session's result.
        host.until { ShadowLog.getLogsForTag("VFUpdate").any { it.msg == "update installed" } }
        host.await(tv, "Обновить до 1.1.7")
        assertFalse(apk.exists())
    }

    @Test
    fun aFileThatIsNotTheOfferedOneIsRefused() {
        val offer = runBlocking { repository.refreshState() }.update!!
        TestBackend.backend.updateVersionCode = 10
        val other = try {
            runBlocking { repository.refreshState() }.update!!
        } finally {
            TestBackend.backend.updateVersionCode = 9
        }
        val error = assertThrows(Exception::class.java) {
            // Uses the first offer's details with the other version's file, so the check after
            // download must fail.
            runBlocking { Updater.downloadAndInstall(host.app, offer.copy(apkUrl = other.apkUrl)) {} }
        }
        assertEquals("Файл обновления повреждён. Попробуйте ещё раз.", error.message)
        assertFalse(apk.exists())
        // A refused file is deleted, and no install session is opened.
        assertTrue(host.app.packageManager.packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun onlyAHigherVersionCodeIsNewer() {
        // null gives no offer at all, the current code is not newer, and only one above it is.
        val offers = listOf(null, BuildConfig.VERSION_CODE, BuildConfig.VERSION_CODE + 1)
            .map { code -> code?.let { UpdateInfo.parse(JSONObject().put("versionCode", it)) } }
        assertEquals(listOf(false, false, true), offers.map(Updater::isNewer))
    }
}
