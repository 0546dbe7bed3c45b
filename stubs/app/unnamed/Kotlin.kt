/*
 * Stands in for the kotlin-stdlib pieces the decompiled UI names (R8 `ie`, `cs0`, `t10`, … and the Java-visible
 * Result.Failure, function references, enum entries, error()), handing on to kotlin-stdlib and the state of
 * androidx.compose.runtime.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

typealias g90 = MutableState<Any?>
typealias ww0 = Triple<Int, Long?, String?>

object t10 {
    fun v(value: Any?): MutableState<Any?> = mutableStateOf(value)
}

object ie {
    /** joinToString$default; only the separator is ever given (mask 62). */
    fun m0(items: Iterable<*>, separator: CharSequence, prefix: CharSequence?, postfix: CharSequence?,
           transform: ((Any?) -> CharSequence)?, mask: Int) =
        items.joinToString(separator, prefix ?: "", postfix ?: "", transform = transform)
}

object cs0 {
    fun I(text: String): CharSequence = text.trim()
    fun H(n: Int, text: String) = text.take(n)
}

class FailedResult(@JvmField val exception: Throwable)

interface FunctionRef

/** A bound function reference: the receiver is what the reference was taken on. */
abstract class FunctionRefBase(arity: Int, @JvmField protected val receiver: Any?, owner: Class<*>, name: String,
                               signature: String, flags: Int) : FunctionRef

class DefaultsMarker private constructor()

open class EntryList(values: Array<out Enum<*>>) : List<Enum<*>> by values.asList()
class EnumEntryList(values: Array<out Enum<*>>) : EntryList(values)

object Enums {
    @JvmStatic fun entriesOf(values: Array<out Enum<*>>) = EnumEntryList(values)
}

object ErrorUtils {
    @JvmStatic fun fail(message: String): Nothing = throw IllegalStateException(message)
}
