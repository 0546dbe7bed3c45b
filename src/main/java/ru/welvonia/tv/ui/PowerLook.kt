package ru.welvonia.tv.ui

import androidx.compose.ui.graphics.Color

/**
 * Внешний вид кнопки питания по её состоянию: цвет кольца и яркость свечения.
 *
 * [ring] — цвет кольца.
 */
internal data class PowerLook(val ring: Color, val glow: Float, val busy: Boolean, val on: Boolean)
