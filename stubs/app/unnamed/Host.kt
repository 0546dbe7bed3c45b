/*
 * Stands in for androidx.activity / lifecycle / core as the decompiled MainActivity and PlanetView use them: the
 * ComponentActivity (`HostActivity`) with its view-model store kept across recreation, the default factory for
 * AndroidViewModel subclasses, activity results, back handling and a lifecycle for observers; receiver registration
 * helpers and the view-tree owner lookups.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

open class HostActivity : Activity(), LifecycleHost {
    private var store: ModelStore? = null
    private val results = ArrayList<ActivityResultCallback>()
    private val hostLifecycle = HostLifecycle(this)

    /** The back callback of the composed BackHandler while it is enabled. */
    var onBack: Function0<*>? = null

    /** Kept across a configuration change through the non-configuration instance, cleared when finally destroyed. */
    val viewModelStore: ModelStore
        get() = store ?: ((lastNonConfigurationInstance as? ModelStore) ?: ModelStore()).also { store = it }
    val defaultViewModelProviderFactory get() = ModelFactory(application)
    val defaultViewModelCreationExtras get() = ModelExtras()

    override fun onRetainNonConfigurationInstance(): Any? = store

    fun registerForActivityResult(contract: StartForResultContract, callback: ActivityResultCallback): ResultLauncher {
        results += callback
        return ResultLauncher(this, results.size - 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        results.getOrNull(requestCode - RESULT_BASE)?.onActivityResult(ResultData(resultCode, data))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBack?.invoke() ?: super.onBackPressed()
    }

    override fun getLifecycle() = hostLifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelStore
        hostLifecycle.moveTo(1)
    }

    override fun onStart() {
        super.onStart()
        hostLifecycle.moveTo(2)
    }

    override fun onResume() {
        super.onResume()
        hostLifecycle.moveTo(3)
    }

    override fun onPause() {
        hostLifecycle.moveTo(2)
        super.onPause()
    }

    override fun onStop() {
        hostLifecycle.moveTo(1)
        super.onStop()
    }

    override fun onDestroy() {
        hostLifecycle.moveTo(0)
        if (!isChangingConfigurations) store?.clear()
        super.onDestroy()
    }

    companion object {
        const val RESULT_BASE = 0x3F00
    }
}

fun interface ActivityResultCallback {
    fun onActivityResult(result: Any?)
}

class StartForResultContract
class ResultData(@JvmField val resultCode: Int, @JvmField val data: Intent?)

class ResultLauncher(private val activity: Activity, private val index: Int) {
    @Suppress("DEPRECATION")
    fun launch(intent: Intent) = activity.startActivityForResult(intent, HostActivity.RESULT_BASE + index)
}

class ModelStore : ViewModelStore()
class ModelExtras(@JvmField val extras: CreationExtras = CreationExtras.Empty)

/** Builds view models that take the Application, as AndroidViewModel subclasses do. */
class ModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T =
        modelClass.java.getConstructor(Application::class.java).newInstance(application)
}

interface LazyValue {
    fun getValue(): Any
}

/** by viewModels(): the view model of [modelClass] from the store, created by the factory on first use. */
class LazyViewModel(private val modelClass: KClass<out ViewModel>, private val store: Lambda0, private val factory: Lambda0,
                    private val extras: Lambda0) : LazyValue {
    private var cached: ViewModel? = null

    override fun getValue(): Any = cached ?: ViewModelProvider.create(store.invoke() as ViewModelStore,
        factory.invoke() as ViewModelProvider.Factory, (extras.invoke() as ModelExtras).extras).get(modelClass).also { cached = it }
}

object Reflect {
    @JvmStatic fun <T : Any> classOf(type: Class<T>): KClass<T> = type.kotlin
}

interface LifecycleHost {
    fun getLifecycle(): HostLifecycle
}

interface LifecycleCallbacks {
    fun onCreate(owner: LifecycleHost)
    fun onStart(owner: LifecycleHost)
    fun onResume(owner: LifecycleHost)
    fun onPause(owner: LifecycleHost)
    fun onStop(owner: LifecycleHost)
    fun onDestroy(owner: LifecycleHost)
}

/** States 0 destroyed/initial, 1 created, 2 started, 3 resumed; a late observer is brought up to the current state. */
class HostLifecycle(private val owner: LifecycleHost) {
    private val observers = ArrayList<LifecycleCallbacks>()
    private var state = 0

    fun addObserver(observer: LifecycleCallbacks) {
        observers += observer
        for (s in 1..state) up(observer, s)
    }

    fun removeObserver(observer: LifecycleCallbacks) {
        observers -= observer
    }

    fun moveTo(target: Int) {
        while (state < target) {
            state++
            observers.toList().forEach { up(it, state) }
        }
        while (state > target) {
            observers.toList().forEach { down(it, state) }
            state--
        }
    }

    private fun up(o: LifecycleCallbacks, s: Int) = when (s) {
        1 -> o.onCreate(owner)
        2 -> o.onStart(owner)
        else -> o.onResume(owner)
    }

    private fun down(o: LifecycleCallbacks, s: Int) = when (s) {
        3 -> o.onPause(owner)
        2 -> o.onStop(owner)
        else -> o.onDestroy(owner)
    }
}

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
