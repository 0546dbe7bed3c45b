/* Stands in for androidx.tv.material3 (clickable Surface and its defaults, Border, LocalContentColor, Text). */
package androidx.tv.material3

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import unnamed.ColorLocals
import unnamed.ColorValue
import unnamed.Colors
import unnamed.LayoutScope
import unnamed.SurfaceColors
import unnamed.ae
import unnamed.surface
import unnamed.zd

typealias Border = unnamed.Border

fun Surface(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, shape: ae? = null,
            colors: SurfaceColors? = null, scale: zd? = null, border: Border? = null, content: BoxScope.() -> Unit) =
    currentComposer.surface(content.javaClass.name.hashCode(), onClick, modifier, enabled, shape, colors, scale, border) {
        LayoutScope.content()
    }

object ClickableSurfaceDefaults {
    fun shape(shape: Shape) = ae(shape, shape, shape, shape, shape)
    fun colors(containerColor: Color, contentColor: Color, focusedContainerColor: Color, focusedContentColor: Color) =
        SurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)
    fun scale(focusedScale: Float) = zd(focusedScale)
    /**
     * Returns the focused border unchanged, whereas tv-material3 wraps it in a
     * ClickableSurfaceBorder that also holds unfocused, pressed and disabled borders.
     */
    fun border(focusedBorder: Border) = focusedBorder
}

object LocalContentColor {
    val current: Color get() = (currentComposer.consume(ColorLocals.contentColor) as ColorValue).value
}

fun Text(text: String, modifier: Modifier = Modifier, color: Color = Colors.Unspecified, fontSize: TextUnit = 0L,
         textAlign: TextAlign? = null, overflow: Int = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE,
         style: TextStyle = TextStyle.Default) =
    androidx.compose.material3.Text(text, modifier, color, fontSize, textAlign, overflow, maxLines, style)
