/*
 * Stands in for the Jetpack Compose runtime (androidx.compose.runtime) under the names the decompiled UI gives it:
 * one composer (R8 `mu`, readable `UiComposerImpl`, plain `ComposerImpl`, Java `ComposerCore`) keeping groups keyed
 * by (key, occurrence) with their slots in call order, composable lambdas, effects and composition locals. Every
 * state write recomposes the whole content from the root, so skipping is never asked for and no restart scope is
 * handed out.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

interface ComposerApi
typealias bh = ComposerApi
typealias UiComposer = ComposerApi
typealias Composer = ComposerApi
typealias mu = ComposerCore
typealias UiComposerImpl = ComposerCore
typealias ComposerImpl = ComposerCore
typealias zh0 = RestartScope
typealias cf0 = LocalMap
typealias LocalsMap = LocalMap
typealias wn = CompositionLocal
typealias rx0 = EmptyMarker
typealias ah = EmptyMarker
typealias SlotMarker = EmptyMarker
typealias ux0 = UnitValue
typealias ft = () -> Unit
typealias Action = () -> Unit
typealias rt = (Any?) -> Any?
typealias ComposableBlock = (Any?, Any?) -> Any?
typealias NodeFactory = () -> Node
typealias rh = NodeFactory
typealias NodeSetter = (Node, Any?) -> Unit
typealias m6 = NodeSetter
typealias l20 = TextStreams
typealias NodeUpdater = TextStreams
typealias Updater = TextStreams
typealias NodeSetup = TextStreams
typealias HashUpdater = TextStreams
typealias z20 = ComposeUtils
typealias ComposeHelpers = ComposeUtils

/** The empty-slot sentinel that rememberedValue() hands back for a slot not written yet. */
class EmptyMarker private constructor() {
    companion object {
        @JvmField val value = EmptyMarker()
        val a get() = value
        val EMPTY get() = value
    }
}

object Composers {
    @JvmField val EMPTY = EmptyMarker.value
}

/** kotlin.Unit as the R8-renamed code returns it. */
class UnitValue private constructor() {
    companion object {
        @JvmField val INSTANCE = UnitValue()
        val a get() = INSTANCE
    }
}

/** A value kept in a slot that is told when it leaves the composition. */
interface Remembered {
    fun onRemembered()
    fun onForgotten()
}

/** Restart scope of a restart group; never handed out, since every change recomposes from the root. */
class RestartScope {
    var d: ((ComposerApi, Int) -> Any?)? = null
    var block: ((ComposerApi, Int) -> Any?)?
        get() = d
        set(value) { d = value }
}

class CompositionLocal(@JvmField val default: Any?)
class LocalMap(@JvmField val map: Map<CompositionLocal, Any?>)

class Group(@JvmField val key: Int) {
    @JvmField val slots = ArrayList<Any?>()
    @JvmField var kids: List<Group> = emptyList()
    @JvmField var node: Node? = null
}

private class Frame(val group: Group, val hash: Long) {
    val old = group.kids
    val kids = ArrayList<Group>()
    val seen = HashMap<Int, Int>()
    var cursor = 0
}

open class ComposerCore(@JvmField val host: ComposeHostView?) : ComposerApi {
    @JvmField var compoundKeyHash = 0L
    @JvmField var inserting = false
    private val root = Group(0)
    private val frames = ArrayList<Frame>()
    private val nodes = ArrayList<Node>()
    private val sideEffects = ArrayList<() -> Unit>()
    private var locals = LocalMap(emptyMap())

    /** One pass from the root: emits under [rootNode], then forgets whatever the pass did not reach. */
    fun compose(rootNode: Node, content: (ComposerCore) -> Unit) {
        frames.clear(); nodes.clear(); sideEffects.clear()
        frames += Frame(root, 0L); nodes += rootNode; rootNode.kids.clear()
        val previous = current
        current = this
        try {
            content(this)
            endGroup()
        } finally {
            current = previous
        }
        sideEffects.forEach { it() }
    }

    fun dispose() {
        root.kids.forEach(::forgetGroup)
        root.kids = emptyList()
    }

    fun startGroup(key: Int) {
        val frame = frames.last()
        val n = frame.seen.merge(key, 1) { a, b -> a + b }!! - 1
        var i = n
        val group = frame.old.firstOrNull { it.key == key && i-- == 0 }
        inserting = group == null
        val g = group ?: Group(key)
        frame.kids += g
        compoundKeyHash = (frame.hash * 31 + key) * 31 + n
        frames += Frame(g, compoundKeyHash)
    }

    fun endGroup() {
        val frame = frames.removeAt(frames.size - 1)
        val slots = frame.group.slots
        while (slots.size > frame.cursor) forget(slots.removeAt(slots.size - 1))
        frame.old.forEach { if (frame.kids.none { k -> k === it }) forgetGroup(it) }
        frame.group.kids = frame.kids
        if (frames.isNotEmpty()) compoundKeyHash = frames.last().hash
    }

    private fun forget(value: Any?) = (value as? Remembered)?.onForgotten()

    private fun forgetGroup(group: Group) {
        group.slots.forEach(::forget)
        group.kids.forEach(::forgetGroup)
    }

    fun rememberedValue(): Any? {
        val frame = frames.last()
        val i = frame.cursor++
        return if (i < frame.group.slots.size) frame.group.slots[i] else EmptyMarker.value
    }

    fun updateRememberedValue(value: Any?) {
        val slots = frames.last().group.slots
        val i = frames.last().cursor - 1
        while (slots.size <= i) slots += EmptyMarker.value
        val old = slots[i]
        slots[i] = value
        if (old !== value) {
            forget(old)
            (value as? Remembered)?.onRemembered()
        }
    }

    fun changed(value: Any?): Boolean {
        val old = rememberedValue()
        if (old == value) return false
        updateRememberedValue(value)
        return true
    }

    fun changedInstance(value: Any?): Boolean {
        val old = rememberedValue()
        if (old === value) return false
        updateRememberedValue(value)
        return true
    }

    fun shouldExecute(parametersChanged: Int, changed: Boolean) = true
    fun skipToGroupEnd() {}
    fun startRestartGroup(key: Int) = startGroup(key)
    fun endRestartGroup(): RestartScope? {
        endGroup()
        return null
    }
    fun startReplaceGroup(key: Int) = startGroup(key)

    /** Closes a node group (true) or a replace group (false). */
    fun end(isNode: Boolean) {
        if (isNode) nodes.removeAt(nodes.size - 1)
        endGroup()
    }

    fun startReusableNode() = startGroup(NODE)
    fun createNode(factory: NodeFactory) {
        frames.last().group.node = factory()
        useNode()
    }
    fun useNode() {
        val group = frames.last().group
        val node = group.node ?: Node().also { group.node = it }
        node.p = Props()
        node.kids.clear()
        nodes.last().kids += node
        nodes += node
    }
    val node: Node get() = nodes.last()

    /** A node group as the stand-in's own composables emit it. */
    fun <T> layout(key: Int, modifier: UiModifier?, policy: MeasurePolicy?, content: (Node) -> T): T {
        startGroup(key)
        startReusableNode()
        if (inserting) createNode(NodeFactories.layoutNode) else useNode()
        node.modifier = modifier
        node.policy = policy
        val result = content(node)
        end(true)
        endGroup()
        return result
    }

    fun <T> group(key: Int, content: () -> T): T {
        startGroup(key)
        val result = content()
        endGroup()
        return result
    }

    /** remember { }: the value computed once for this slot. */
    @Suppress("UNCHECKED_CAST")
    fun <T> cache(invalid: Boolean, calculation: () -> T): T {
        val value = rememberedValue()
        if (!invalid && value !== EmptyMarker.value) return value as T
        return calculation().also(::updateRememberedValue)
    }

    fun consume(local: CompositionLocal): Any? = if (local in locals.map) locals.map[local] else local.default
    fun currentLocalMap() = locals
    fun <T> provide(local: CompositionLocal, value: Any?, content: () -> T): T {
        val outer = locals
        locals = LocalMap(outer.map + (local to value))
        try {
            return content()
        } finally {
            locals = outer
        }
    }

    fun sideEffect(effect: () -> Unit) {
        sideEffects += effect
    }

    /**
     * LaunchedEffect(key): the block runs on the main thread, restarted when the key changes. It keeps its slots in
     * a group of its call site (the block's class), so an effect under a condition shifts no slot of its caller.
     */
    fun launchedEffect(key: Any?, block: suspend CoroutineScope.() -> Unit) = group(block.javaClass.name.hashCode()) {
        val keyChanged = changed(key)
        if (keyChanged or (rememberedValue() === EmptyMarker.value)) updateRememberedValue(LaunchedEffectImpl(block))
    }

    // The other dialects' names for the members above.
    fun W(key: Int) = startRestartGroup(key)
    fun beginRestartGroup(key: Int) = startRestartGroup(key)
    fun r() = endRestartGroup()
    fun finishRestartGroup() = endRestartGroup()
    fun N(parametersChanged: Int, changed: Boolean) = shouldExecute(parametersChanged, changed)
    fun shouldRun(parametersChanged: Int, changed: Boolean) = shouldExecute(parametersChanged, changed)
    fun Q() = skipToGroupEnd()
    fun skipGroup() = skipToGroupEnd()
    fun f(value: Any?) = changed(value)
    fun c(value: Float) = changed(value)
    fun g(value: Boolean) = changed(value)
    fun hasChanged(value: Any?) = changed(value)
    fun h(value: Any?) = changedInstance(value)
    fun hasChangedInstance(value: Any?) = changedInstance(value)
    fun K() = rememberedValue()
    fun C() = rememberedValue()
    fun getRemembered() = rememberedValue()
    fun e0(value: Any?) = updateRememberedValue(value)
    fun f0(value: Any?) = updateRememberedValue(value)
    fun setRemembered(value: Any?) = updateRememberedValue(value)
    fun j(local: CompositionLocal) = consume(local)
    fun l() = currentLocalMap()
    fun localsMap() = currentLocalMap()
    val T get() = compoundKeyHash
    val compoundKey get() = compoundKeyHash
    fun X() = startReusableNode()
    fun beginNode() = startReusableNode()
    val S get() = inserting
    fun k(factory: NodeFactory) = createNode(factory)
    fun h0() = useNode()
    fun reuseNode() = useNode()
    fun V(key: Int) = startReplaceGroup(key)
    fun beginReplaceGroup(key: Int) = startReplaceGroup(key)
    fun p(isNode: Boolean) = end(isNode)
    fun closeGroup(isNode: Boolean) = end(isNode)

    /** The change list as `M.b.q`: recording a side effect (`g40.q`) runs it after the pass. */
    val M get() = this
    val b get() = this
    val q get() = this
    fun D(operation: Any?) {}

    companion object {
        const val NODE = 125

        /** The composer of the pass that is running (source-form composables have no composer parameter). */
        @JvmStatic var current: ComposerCore? = null
    }
}

private class LaunchedEffectImpl(val block: suspend CoroutineScope.() -> Unit) : Remembered {
    var job: Job? = null
    override fun onRemembered() {
        job = MainScope().launch(block = block)
    }
    override fun onForgotten() {
        job?.cancel()
    }
}

/** Schedules one recomposition of every live ComposeHostView on the main looper for any number of writes. */
object Recomposer {
    val main = Handler(Looper.getMainLooper())
    val hosts = LinkedHashSet<ComposeHostView>()
    @Volatile private var pending = false

    fun invalidate() {
        if (pending) return
        pending = true
        main.post {
            pending = false
            hosts.toList().forEach { it.compose() }
        }
    }
}

/** The frame clock of a LaunchedEffect: a frame is the next turn of the main looper. */
object FrameClock {
    suspend fun <R> c(onFrame: (Long) -> R): R = suspendCancellableCoroutine { cont ->
        Recomposer.main.post { cont.resume(onFrame(System.nanoTime())) }
    }
}

/** A composable lambda: every call runs inside a group of its key; callable with two or three arguments. */
class RecomposableLambda(@JvmField val key: Int, tracked: Boolean, @JvmField val block: Any) : (Any?, Any?, Any?) -> Any?, vt {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? =
        (composer as ComposerCore).group(key) { (block as (Any?, Any?) -> Any?)(composer, changed) }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? =
        (composer as ComposerCore).group(key) { (block as (Any?, Any?, Any?) -> Any?)(scope, composer, changed) }
}

fun interface vt : (Any?, Any?) -> Any?

/** Node updaters and key-hash helpers in their dialects (Updater.set and friends). */
object TextStreams {
    @JvmStatic fun set(composer: ComposerApi, setter: NodeSetter, value: Any?) = setter((composer as ComposerCore).node, value)
    @JvmStatic fun syncKeyHash(composer: ComposerApi) {}
    fun q(composer: ComposerApi, setter: NodeSetter, value: Any?) = set(composer, setter, value)
    fun p(composer: ComposerApi) = syncKeyHash(composer)
    fun updateKeyHash(composer: ComposerApi) = syncKeyHash(composer)
    fun setKeyHash(key: Int, composer: ComposerApi, setter: NodeSetter, applier: ComposerApi) = set(composer, setter, key)
    fun A(key: Int, composer: ComposerApi, setter: NodeSetter, applier: ComposerApi) = set(composer, setter, key)
    fun i(context: CoroutineContext) = FrameClock
}

object ComposeUtils {
    fun H(flags: Int) = flags
    fun updateFlags(flags: Int) = flags
    fun updateChangedFlags(flags: Int) = flags
    fun e(composer: ComposerApi, modifier: UiModifier) = spacer(composer, modifier)
    fun spacer(composer: ComposerApi, modifier: UiModifier) = (composer as ComposerCore).layout(SPACER, modifier, null) {}
    private const val SPACER = 1
}

/** rememberComposableLambda in its dialects. */
object Closeables {
    @JvmStatic fun rememberLambda(key: Int, block: Any, composer: ComposerApi) = RecomposableLambda(key, true, block)

    /** BackHandler: while composed and enabled, the activity's back press goes to [onBack]. */
    @JvmStatic fun backHandler(enabled: Boolean, onBack: Function0<*>, composer: ComposerApi, changed: Int) {
        (composer as ComposerCore).sideEffect {
            (composer.host?.context as? androidx.activity.ComponentActivity)?.onBack = if (enabled) onBack else null
        }
    }

    @JvmStatic fun receiverPermission(context: android.content.Context) =
        context.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
}

object UiFactories {
    fun composableLambda(key: Int, block: Any, composer: ComposerApi) = Closeables.rememberLambda(key, block, composer)
    fun background(modifier: UiModifier, color: Long, shape: androidx.compose.foundation.shape.RoundedCornerShape) = modifier.then(Background(color, null, shape))
}
