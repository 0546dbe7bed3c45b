/* Stands in for androidx.compose.ui.unit: Dp ≡ Float, TextUnit ≡ packed Long. */
package androidx.compose.ui.unit

import unnamed.TextUnits

typealias Dp = Float
typealias TextUnit = Long

val Int.dp: Dp get() = toFloat()
val Double.dp: Dp get() = toFloat()
val Dp.value: Float get() = this
val Int.sp: TextUnit get() = TextUnits.spOfInt(this)
val Double.sp: TextUnit get() = TextUnits.spOfDouble(this)
