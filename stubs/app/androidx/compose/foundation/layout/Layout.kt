/* Stands in for androidx.compose.foundation.layout (Row, Column, Box, Spacer, Arrangement, size and padding modifiers). */
package androidx.compose.foundation.layout

import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import unnamed.ComposeUtils
import unnamed.ContentScope
import unnamed.FILL
import unnamed.LayoutScope
import unnamed.MeasurePolicy
import unnamed.RowMeasurePolicy
import unnamed.SpacingRule
import unnamed.WeightElement
import unnamed.padded
import unnamed.sized

typealias BoxScope = ContentScope
typealias ColumnScope = RowScope

interface RowScope : ContentScope {
    fun Modifier.weight(weight: Float, fill: Boolean = true): Modifier = then(WeightElement(weight, fill))
}

/** Spacing between children in dp, and where they sit along the main axis: 0 start, 1 centre, 2 end. */
class Arrangement(@JvmField val spacing: Float, @JvmField val position: Int) {
    /**
     * The alignment is dropped, so children start at the main-axis start, unlike Compose's
     * spacedBy with an alignment.
     */
    constructor(spacing: Float, alignment: SpacingRule) : this(spacing, 0)

    companion object {
        val Start = Arrangement(0f, 0)
        val Top = Start
        val Center = Arrangement(0f, 1)
        val End = Arrangement(0f, 2)
        fun spacedBy(space: Dp) = Arrangement(space, 0)
    }
}

fun Row(modifier: Modifier = Modifier, horizontalArrangement: Arrangement = Arrangement.Start,
        verticalAlignment: Alignment = Alignment.Top, content: RowScope.() -> Unit) =
    currentComposer.layout(content.javaClass.name.hashCode(), modifier, RowMeasurePolicy(horizontalArrangement, verticalAlignment)) {
        LayoutScope.content()
    }

fun Column(modifier: Modifier = Modifier, verticalArrangement: Arrangement = Arrangement.Top,
           horizontalAlignment: Alignment = Alignment.Start, content: ColumnScope.() -> Unit) =
    currentComposer.layout(content.javaClass.name.hashCode(), modifier, MeasurePolicy(1, verticalArrangement, horizontalAlignment)) {
        LayoutScope.content()
    }

fun Box(modifier: Modifier = Modifier, contentAlignment: Alignment = Alignment.TopStart, content: BoxScope.() -> Unit) =
    currentComposer.layout(content.javaClass.name.hashCode(), modifier, MeasurePolicy(-1, null, contentAlignment)) {
        LayoutScope.content()
    }

fun Spacer(modifier: Modifier) = ComposeUtils.spacer(currentComposer, modifier)

/**
 * Compose's fraction parameter is absent; the width always fills completely.
 */
fun Modifier.fillMaxWidth(): Modifier = sized(FILL, Float.NaN)
fun Modifier.fillMaxHeight(): Modifier = sized(Float.NaN, FILL)
fun Modifier.fillMaxSize(): Modifier = sized(FILL, FILL)
fun Modifier.width(width: Dp): Modifier = sized(width, Float.NaN)
fun Modifier.height(height: Dp): Modifier = sized(Float.NaN, height)
fun Modifier.size(size: Dp): Modifier = sized(size, size)
fun Modifier.padding(all: Dp): Modifier = padded(all, all, all, all)
fun Modifier.padding(horizontal: Dp = 0f, vertical: Dp = 0f): Modifier = padded(horizontal, vertical, horizontal, vertical)
fun Modifier.padding(start: Dp = 0f, top: Dp = 0f, end: Dp = 0f, bottom: Dp = 0f): Modifier = padded(start, top, end, bottom)
