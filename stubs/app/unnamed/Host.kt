/*
 * Stands in for the androidx.core, activity and lifecycle helpers that the decompiled setContent in MainActivity
 * calls under made-up names: receiver registration, the content layout parameters and the view-tree owner lookups.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup

object ReceiverCompat {
    @JvmStatic fun registerReceiverApi33(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int) =
        context.registerReceiver(receiver, filter, flags)

    @JvmStatic fun registerReceiverApi26(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int) =
        context.registerReceiver(receiver, filter, null, null, flags)
}

object ContentLayout {
    @JvmField val defaultParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** The owner a view or its nearest ancestor carries under a view-tree tag. */
object ViewTags {
    fun find(view: View, tag: Int): Any? {
        var v: Any? = view
        while (v is View) {
            v.getTag(tag)?.let { return it }
            v = v.parent
        }
        return null
    }
}

object ViewTreeUtils {
    @JvmStatic fun findViewModelStoreOwner(view: View) = ViewTags.find(view, 0x7F05006C)
}

object UiUtils {
    @JvmStatic fun findSavedStateOwner(view: View) = ViewTags.find(view, 0x7F05006B)
    @JvmStatic fun sp(value: Int) = TextUnits.spOfInt(value)
}
