/* Stands in for androidx.compose.material3.Text on the engine in unnamed. */
package androidx.compose.material3

import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import unnamed.Colors
import unnamed.text

/**
 * Only these parameters exist; Compose's fontWeight, lineHeight, softWrap and onTextLayout are
 * absent.
 */
fun Text(text: String, modifier: Modifier = Modifier, color: Color = Colors.Unspecified, fontSize: TextUnit = 0L,
         textAlign: TextAlign? = null, overflow: Int = TextOverflow.Clip, maxLines: Int = Int.MAX_VALUE,
         style: TextStyle = TextStyle.Default) =
    currentComposer.text(text, modifier, color, fontSize, textAlign, overflow, maxLines, style)
