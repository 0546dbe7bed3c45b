/* Stands in for androidx.compose.ui.graphics.Color's builders (ColorKt), on Color ≡ Long (0xAARRGGBB). */
package androidx.compose.ui.graphics

import unnamed.Colors

fun Color(argb: Int): Color = Colors.of(argb.toLong())
fun Color(argb: Long): Color = Colors.of(argb)
