/*
 * Stands in for androidx.activity.ComponentActivity (an Android AAR, not usable here) as MainActivity uses it: the
 * view-model store kept across recreation, the default factory for AndroidViewModel subclasses, activity results,
 * back handling and a lifecycle (the served LifecycleRegistry) for observers.
 */
package androidx.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

open class ComponentActivity : Activity(), LifecycleOwner {
    private var store: ViewModelStore? = null
    private val results = ArrayList<ActivityResultCallback<ActivityResult>>()
    private val lifecycleRegistry = LifecycleRegistry(this)

    /** The back callback of the composed BackHandler while it is enabled. */
    var onBack: Function0<*>? = null

    /** Kept across a configuration change through the non-configuration instance, cleared when finally destroyed. */
    val viewModelStore: ViewModelStore
        get() = store ?: ((lastNonConfigurationInstance as? ViewModelStore) ?: ViewModelStore()).also { store = it }
    /**
     * Unlike AndroidX's default factory, which also builds ViewModels with no-argument
     * constructors, this one needs a constructor taking only an Application and throws otherwise.
     */
    val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = ApplicationViewModelFactory(application)
    /**
     * Empty, whereas AndroidX fills in the Application and saved-state keys.
     */
    val defaultViewModelCreationExtras: CreationExtras get() = CreationExtras.Empty
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onRetainNonConfigurationInstance(): Any? = store

    /**
     * The contract is ignored, and unlike AndroidX, registering after the activity has started is
     * not refused; request codes are RESULT_BASE plus the registration index.
     */
    fun registerForActivityResult(contract: ActivityResultContracts.StartActivityForResult,
                                  callback: ActivityResultCallback<ActivityResult>): ActivityResultLauncher<Intent> {
        results += callback
        return ActivityResultLauncher(this, results.size - 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        results.getOrNull(requestCode - RESULT_BASE)?.onActivityResult(ActivityResult(resultCode, data))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBack?.invoke() ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelStore
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) store?.clear()
        super.onDestroy()
    }

    companion object {
        const val RESULT_BASE = 0x3F00
    }
}

/** Builds view models that take the Application, as AndroidViewModel subclasses do. */
private class ApplicationViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T =
        modelClass.java.getConstructor(Application::class.java).newInstance(application)
}
