/* Stands in for androidx.compose.runtime as the source-form UI files call it, on the one engine in unnamed. */
package androidx.compose.runtime

import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import unnamed.ComposerCore
import unnamed.Recomposer

@Retention(AnnotationRetention.BINARY)
annotation class Composable

/** The composer of the running pass, for code that has no composer parameter. */
val currentComposer: ComposerCore get() = ComposerCore.current ?: error("Not composing")

interface State<T> {
    val value: T
}

interface MutableState<T> : State<T> {
    override var value: T
}

/** A state whose write of a different value schedules a recomposition. */
private class SnapshotState<T>(initial: T) : MutableState<T> {
    override var value = initial
        set(v) {
            if (field != v) {
                field = v
                Recomposer.invalidate()
            }
        }
}

fun <T> mutableStateOf(value: T): MutableState<T> = SnapshotState(value)
fun mutableFloatStateOf(value: Float): MutableState<Float> = SnapshotState(value)
operator fun <T> State<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value
operator fun <T> MutableState<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    this.value = value
}

fun <T> remember(calculation: () -> T): T = currentComposer.cache(false, calculation)

fun LaunchedEffect(key1: Any?, block: suspend CoroutineScope.() -> Unit) = currentComposer.launchedEffect(key1, block)
