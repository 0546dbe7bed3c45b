package ru.welvonia.tv.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import host.Backend
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Through the side menu the app opens each of its screens (MainActivityTest opens «Серверы»), registered with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val backend = Backend.start(0).also { System.setProperty("welvonia.api.base", it.base()) }

    @After
    fun close() = backend.close()

    private fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString().startsWith(text) }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Runs the main looper until [text] shows, giving the backend calls time to come back. */
    private fun await(root: View, text: String): TextView {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            find(root, text)?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no «$text» on screen")
    }

    @Test
    fun sideMenuOpensEveryScreen() {
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        val screens = linkedMapOf(
            "Устройства" to "Одна подписка — на телевизор, телефон и компьютер",
            "Подписка" to "Продлить — дни добавятся к сроку",
            "Промокод" to "8 цифр с визитки",
            "Поддержка" to "Настройки и техинформация",
            "Настройки" to "Переподключить",
            "Главная" to "Быстрый выбор сервера",
        )
        for ((item, main) in screens) {
            var target: View = await(root, item)
            while (!target.isClickable) target = target.parent as View
            target.performClick()
            await(root, main)
        }
    }
}
