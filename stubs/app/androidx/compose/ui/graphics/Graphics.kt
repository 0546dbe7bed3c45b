/* Stands in for androidx.compose.ui.graphics: Color ≡ Long (0xAARRGGBB), Path ≡ android.graphics.Path. */
package androidx.compose.ui.graphics

import android.graphics.Paint
import unnamed.Colors

/**
 * Unlike Compose's value class Color, any Long is accepted.
 */
typealias Color = Long
typealias Path = android.graphics.Path
typealias Shape = androidx.compose.foundation.shape.RoundedCornerShape
typealias Brush = unnamed.Brush

val Long.Companion.Transparent: Color get() = 0L
val Long.Companion.White: Color get() = 0xFFFFFFFFL
fun Color.copy(alpha: Float): Color = Colors.copy(this, alpha)

object StrokeCap {
    val Round = Paint.Cap.ROUND
}

object StrokeJoin {
    val Round = Paint.Join.ROUND
}
