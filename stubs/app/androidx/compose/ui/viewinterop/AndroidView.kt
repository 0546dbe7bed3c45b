/* Stands in for androidx.compose.ui.viewinterop.AndroidView: the node keeps the real view, the renderer adds it. */
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier

@Suppress("UNCHECKED_CAST")
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier, update: (T) -> Unit = {}) {
    val composer = currentComposer
    composer.layout(factory.javaClass.name.hashCode(), modifier, null) {
        update((it.view ?: factory(composer.host!!.context).also { v -> it.view = v }) as T)
    }
}
