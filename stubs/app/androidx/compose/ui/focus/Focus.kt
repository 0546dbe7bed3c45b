/* Stands in for androidx.compose.ui.focus: a FocusRequester is bound to the view of the node it modifies. */
package androidx.compose.ui.focus

import android.view.View
import androidx.compose.ui.Modifier
import unnamed.FocusElement

class FocusRequester {
    var view: View? = null

    fun requestFocus() {
        (view ?: error("FocusRequester is not initialized")).requestFocus()
    }

    companion object {
        fun a(requester: FocusRequester) = requester.requestFocus()
    }
}

fun Modifier.focusRequester(requester: FocusRequester): Modifier = then(FocusElement(requester))
