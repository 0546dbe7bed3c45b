/* Stands in for androidx.compose.ui.text.style (TextAlign, TextOverflow). */
package androidx.compose.ui.text.style

class TextAlign(@JvmField val value: Int) {
    companion object {
        val Center = TextAlign(3)
    }
}

object TextOverflow {
    const val Clip = 1
    const val Ellipsis = 2
}
