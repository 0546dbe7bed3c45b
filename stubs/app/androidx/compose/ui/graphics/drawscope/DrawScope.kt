/* Stands in for androidx.compose.ui.graphics.drawscope (DrawScope, Stroke, rotate) on android.graphics.Canvas. */
package androidx.compose.ui.graphics.drawscope

import androidx.compose.ui.geometry.Offset

typealias DrawScope = unnamed.DrawScope
typealias Stroke = unnamed.Stroke

fun DrawScope.rotate(degrees: Float, pivot: Offset = center, block: DrawScope.() -> Unit) = withRotation(degrees, pivot, block)
