/* Stands in for androidx.compose.ui.platform.LocalContext: the context of the ComposeHostView being composed. */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.currentComposer

object LocalContext {
    val current: Context get() = currentComposer.host!!.context
}
