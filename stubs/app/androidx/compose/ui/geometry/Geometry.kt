/* Stands in for androidx.compose.ui.geometry (Offset, Size, CornerRadius) in pixels. */
package androidx.compose.ui.geometry

import kotlin.math.min

class Offset(val x: Float, val y: Float) {
    companion object {
        val Zero = Offset(0f, 0f)
    }
}

class Size(val width: Float, val height: Float) {
    val minDimension get() = min(width, height)
}

class CornerRadius(val radius: Float)
