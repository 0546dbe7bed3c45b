/* Stands in for androidx.compose.foundation (Canvas, BorderStroke, vertical scrolling) on the engine in unnamed. */
package androidx.compose.foundation

import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import unnamed.ScrollElement
import unnamed.ScrollState

typealias BorderStroke = unnamed.BorderStroke

fun Canvas(modifier: Modifier, onDraw: DrawScope.() -> Unit) =
    currentComposer.layout(onDraw.javaClass.name.hashCode(), modifier, null) { it.p.draw = onDraw }

fun rememberScrollState() = currentComposer.cache(false) { ScrollState() }
/**
 * Only the state is taken; Compose's enabled and reverse-scrolling options are absent.
 */
fun Modifier.verticalScroll(state: ScrollState): Modifier = then(ScrollElement(state))
