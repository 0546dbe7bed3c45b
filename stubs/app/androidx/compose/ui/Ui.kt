/* Stands in for androidx.compose.ui (Modifier, Alignment) as the source-form UI files use it. */
package androidx.compose.ui

import android.view.Gravity

typealias Modifier = unnamed.UiModifier

/** An alignment is the Android gravity it gives a child. */
class Alignment(@JvmField val gravity: Int) {
    companion object {
        val TopStart = Alignment(Gravity.TOP or Gravity.START)
        val Center = Alignment(Gravity.CENTER)
        val Top = Alignment(Gravity.TOP)
        val CenterVertically = Alignment(Gravity.CENTER_VERTICAL)
        val Start = Alignment(Gravity.START)
        val CenterHorizontally = Alignment(Gravity.CENTER_HORIZONTAL)
    }
}
