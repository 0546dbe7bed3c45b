package ru.welvonia.tv.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import unnamed.ComposableBlock
import unnamed.e4
import unnamed.nk0

/**
 * Фон всех экранов: цвет фона и, если [planet], планета ([PlanetView]), которая вращается, пока включена
 * [planetAnimation]. Содержимое рисуется поверх.
 */
@Composable
fun TvCanvas(planet: Boolean, planetAnimation: Boolean, content: ComposableBlock, composer: Any?, changed: Int) {
    Box(e4.h(Modifier.fillMaxSize(), Palette.background, nk0.a(0f))) {
        if (planet) {
            // update runs on every pass; PlanetView restarts its ticks only when the value changes.
            AndroidView(factory = { PlanetView(it) }, modifier = Modifier.fillMaxSize(), update = { it.animate = planetAnimation })
        }
        content(currentComposer, 0)
    }
}

/** Тема приложения: цвета и шрифты экраны берут из [Palette] и [Type], так что тема только передаёт содержимое. */
@Composable
fun WelvoNiaTheme(content: ComposableBlock, composer: Any?, changed: Int) {
    content(currentComposer, 0)
}
