/*
 * Stands in for the kotlin-stdlib pieces the decompiled UI names as Java sees them (Result.Failure, function
 * references).
 */
package unnamed

class FailedResult(@JvmField val exception: Throwable)

interface FunctionRef

/** A bound function reference: the receiver is what the reference was taken on. */
abstract class FunctionRefBase(arity: Int, @JvmField protected val receiver: Any?, owner: Class<*>, name: String,
                               signature: String, flags: Int) : FunctionRef
