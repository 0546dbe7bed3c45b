package ru.welvonia.tv.ui

import ru.welvonia.tv.data.Plan
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.LocalContentColor
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import kotlinx.coroutines.delay

@Composable
private fun MenuItem(glyph: Glyph, label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    // Focused colours invert the item to dark on light and override the selected tint.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(44.dp),
        shape = ClickableSurfaceDefaults.shape(shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) Color(0x24FFFFFF) else Color.Transparent,
            contentColor = if (selected) Palette.Text else Color(0xFFC9D0DC),
            focusedContainerColor = Palette.Text,
            focusedContentColor = Palette.Background
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f)
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon and label read LocalContentColor so they follow the Surface's focused and
            // selected content colours.
            Icon(glyph, LocalContentColor.current, 22.dp)
            Spacer(Modifier.width(14.dp))
            Text(
                label,
                style = Type.Body.copy(
                    color = LocalContentColor.current,
                    fontSize = 17.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                )
            )
        }
    }
}

@Composable
fun MessageScreen(title: String, message: String, button: String, onClick: () -> Unit) {
    val focusRequester = remember { FocusRequester() }
    RequestFocusOnce(focusRequester)
    Column(
        modifier = Modifier.fillMaxSize().padding(64.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Brand(true)
        Spacer(Modifier.height(36.dp))
        Text(title, textAlign = TextAlign.Center, style = Type.Hero)
        Spacer(Modifier.height(12.dp))
        Text(
            message,
            textAlign = TextAlign.Center,
            style = Type.Body.copy(color = Palette.Muted, fontSize = 18.sp)
        )
        Spacer(Modifier.height(30.dp))
        // The requester passed to RequestFocusOnce is attached to this button.
        TvButton(button, onClick, Modifier.focusRequester(focusRequester), primary = true)
    }
}

@Composable
private fun PlanTerms(plan: Plan) {
    Text(
        "${plan.days} ${MainViewModel.days(plan.days)} — ${plan.priceText}",
        textAlign = TextAlign.Center,
        style = Type.Title
    )
    Spacer(Modifier.height(6.dp))
    Text(
        if (plan.renewalDays != null) "Оплата через СБП по QR-коду" else "Оплата картой или через СБП",
        style = Type.Muted
    )
    Spacer(Modifier.height(18.dp))
    Text("Нажмите ОК — появится QR-код", style = Type.Body.copy(fontSize = 18.sp))
}

@Composable
private fun PowerButton(look: PowerLook, modifier: Modifier, onClick: () -> Unit) {
    var angle by remember { mutableFloatStateOf(0f) }
    // The effect is in composition only while busy, so the loop is cancelled once busy turns
    // false; angle is remembered outside the branch and resumes from its last value.
    if (look.busy) {
        // Spins the busy indicator by 18 degrees every 50 ms
        LaunchedEffect(Unit) {
            while (true) {
                delay(50)
                // Twenty 18-degree steps make one full turn, so the arc circles once a second, and
                // the modulo keeps angle between 0 and 342.
                angle = (angle + 18f) % 360f
            }
        }
    }
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(CircleShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color(0xF2070C12),
            contentColor = Palette.Text,
            focusedContainerColor = Color(0xFF0D1620),
            focusedContentColor = Palette.Text
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, Palette.Focus.copy(alpha = 0.9f)),
                shape = CircleShape
            )
        )
    ) {
        // angle is read only inside the draw lambda, so each tick redraws the canvas without
        // recomposing. The 7 dp inset keeps the 4 dp arc inside the round surface.
        Canvas(Modifier.fillMaxSize().padding(7.dp)) {
            if (look.busy) {
                drawArc(
                    color = Palette.Focus,
                    startAngle = angle,
                    sweepAngle = 90f,
                    useCenter = false,
                    style = Stroke(width = 4.dp.toPx())
                )
            }
        }
        // Declared after the Canvas so the icon is drawn over the arc.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(
                Glyph.POWER,
                if (!look.on && !look.busy) Color(0xFFC4CBD6) else Color.White,
                64.dp,
                strokeWidth = 2.1f
            )
        }
    }
}
