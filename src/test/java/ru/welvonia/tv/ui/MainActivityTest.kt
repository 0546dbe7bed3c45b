package ru.welvonia.tv.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import host.Backend
import java.net.ServerSocket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.welvonia.tv.data.Repository
import ru.welvonia.tv.data.Store

/** MainActivity on the Compose stand-in: its view model, and the screen as Android views. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var backend: Backend? = null

    @After
    fun close() {
        backend?.close()
    }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper until [count] TextViews show [text], giving the backend calls time to come back. */
    private fun await(activity: MainActivity, text: String, count: Int = 1): List<TextView> {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val found = texts(activity.window.decorView).filter { it.text.toString() == text }
            if (found.size >= count) return found
            Thread.sleep(25)
        }
        throw AssertionError("no «$text» on screen")
    }

    private fun model(activity: MainActivity) = activity.viewModelStore.let { it.get(it.keys().single()) }

    @Test
    fun viewModelComesFromTheStoreAndItsStateRecomposes() {
        backend = Backend.start(0).also { System.setProperty("welvonia.api.base", it.base()) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = controller.get()
        val model = model(first) as MainViewModel
        controller.recreate()
        assertNotSame(first, controller.get())
        assertSame(model, model(controller.get()))

        await(controller.get(), "Быстрый выбор сервера")
        model.open(Screen.SUPPORT)
        await(controller.get(), "Помощь")
    }

    @Test
    fun cachedStateShowsHomeAndSideMenuOpensServers() {
        // No server on this loopback port: the cached state is all there is.
        System.setProperty("welvonia.api.base", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val state = JSONObject().put("device", JSONObject().put("id", "tv-cached"))
            .put("subscription", JSONObject().put("status", "active").put("daysLeft", 12).put("secondsLeft", 12 * 86_400))
        Repository.get(RuntimeEnvironment.getApplication()).store.putJson(Store.STATE, state)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = texts(activity.window.decorView).map { it.text.toString() }
        assertTrue(shown.toString(), shown.containsAll(listOf("Подписка активна", "12 дней", "Быстрый выбор сервера", "Все серверы")))

        var item: View = await(activity, "Серверы").single()
        while (!item.isClickable) item = item.parent as View
        item.performClick()
        await(activity, "Серверы", 2)
        await(activity, "Проверить скорость")
    }
}
