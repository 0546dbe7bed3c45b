/* Stands in for androidx.compose.foundation.shape: a rounded rectangle by its corner radius in dp, or a circle. */
package androidx.compose.foundation.shape

class RoundedCornerShape(@JvmField val radius: Float) {
    companion object {
        const val CIRCLE = -1f
    }
}

val CircleShape = RoundedCornerShape(RoundedCornerShape.CIRCLE)
