/* Stands in for androidx.lifecycle.AndroidViewModel (Android-only, not in the served lifecycle-viewmodel-desktop jar). */
package androidx.lifecycle

import android.app.Application

open class AndroidViewModel(private val application: Application) : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = application as T
}
