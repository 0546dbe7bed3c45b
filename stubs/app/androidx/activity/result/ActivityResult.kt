/*
 * Stands in for androidx.activity.result (an Android AAR, not usable here): the result, its callback and the
 * launcher that ComponentActivity.registerForActivityResult hands out, started through startActivityForResult.
 */
package androidx.activity.result

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity

class ActivityResult(val resultCode: Int, val data: Intent?)

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}

class ActivityResultLauncher<I>(private val activity: Activity, private val index: Int) {
    @Suppress("DEPRECATION")
    fun launch(input: I) = activity.startActivityForResult(input as Intent, ComponentActivity.RESULT_BASE + index)
}
