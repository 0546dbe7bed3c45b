/*
 * Icon draws one of a fixed set of line-art glyphs onto a Canvas in a single tint. Every glyph is
 * laid out on a 24-unit grid, and the scale factor s maps grid units to pixels. The local helpers
 * rect and poly apply that scale and share one round-capped Stroke. A when block then picks each
 * glyph's shapes. The strokeWidth value is read as grid units, so lines thicken as the icon grows,
 * and for CROWN it also switches from outline to filled.
 */
package ru.welvonia.tv.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.value

/**
 * Draws a [Glyph] on a Canvas, scaled from a 24x24 viewport to [size].
 */
@Composable
fun Icon(
    glyph: Glyph,
    tint: Color,
    size: Dp,
    modifier: Modifier = Modifier,
    strokeWidth: Dp = 1.9.dp,
) {
    Canvas(modifier = modifier.size(size)) {
        // viewport for all vb24 icons is 24x24
        val s = this.size.minDimension / 24f
        // strokeWidth.value is used as grid units rather than converted from dp, so a 48px canvas
        // (s = 2) with the default 1.9.dp gives a 3.8px stroke.
        val stroke = Stroke(width = strokeWidth.value * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // Takes an outlined rounded rectangle in grid units, and its corner radius defaults to 2.5
        // units.
        fun rect(x: Float, y: Float, w: Float, h: Float, r: Float = 2.5f) {
            drawRoundRect(tint, topLeft = Offset(x * s, y * s), size = Size(w * s, h * s),
                cornerRadius = CornerRadius(r * s), style = stroke)
        }
        // Reads pts as x,y pairs, so it needs an even count of at least two values, and an odd
        // count makes pts[i + 1] go out of range.
        fun poly(vararg pts: Float, closed: Boolean = false, fill: Boolean = false) {
            val p = Path().apply {
                moveTo(pts[0] * s, pts[1] * s)
                var i = 2
                while (i < pts.size) { lineTo(pts[i] * s, pts[i + 1] * s); i += 2 }
                if (closed) close()
            }
            // A filled path ignores the shared stroke, so its edge is not widened by strokeWidth.
            if (fill) drawPath(p, tint)
            else drawPath(p, tint, style = stroke)
        }
        when (glyph) {
            Glyph.HOME -> {
                poly(3f, 11.5f, 12f, 3.5f, 21f, 11.5f)
                poly(5.5f, 9.8f, 5.5f, 20.5f, 18.5f, 20.5f, 18.5f, 9.8f)
                poly(10f, 20.5f, 10f, 14.5f, 14f, 14.5f, 14f, 20.5f)
            }
            Glyph.SERVERS -> {
                rect(4f, 3f, 16f, 5f, 2.5f)
                rect(4f, 9.5f, 16f, 5f, 2.5f)
                rect(4f, 16f, 16f, 5f, 2.5f)
            }
            Glyph.DEVICES -> {
                rect(2.5f, 4f, 19f, 12.5f, 2f)
                poly(12f, 16.5f, 12f, 19.8f)
                poly(8f, 20.2f, 16f, 20.2f)
            }
            Glyph.CROWN -> {
                // At the default 1.9 the crown is an outline with a separate base line below it,
                // and above 2.5 it is filled with no base line.
                poly(3f, 7.5f, 7.6f, 12f, 12f, 4.5f, 16.4f, 12f, 21f, 7.5f, 19f, 17.5f, 5f, 17.5f, closed = true, fill = strokeWidth.value > 2.5f)
                if (strokeWidth.value <= 2.5f) poly(5.5f, 20.5f, 18.5f, 20.5f)
            }
            Glyph.HELP -> {
                drawCircle(tint, radius = 9f * s, center = Offset(12f * s, 12f * s), style = stroke)
                Path().apply {
                    moveTo(9.4f * s, 9.4f * s)
                    cubicTo(9.4f * s, 7.8f * s, 10.6f * s, 6.9f * s, 12f * s, 6.9f * s)
                    cubicTo(13.6f * s, 6.9f * s, 14.7f * s, 7.9f * s, 14.7f * s, 9.3f * s)
                    // The question-mark curve ends at (12, 13.6), leaving a gap above the dot
                    // centred at y = 16.9.
                    cubicTo(14.7f * s, 11.2f * s, 12f * s, 11.4f * s, 12f * s, 13.6f * s)
                }.also { drawPath(it, tint, style = stroke) }
                drawCircle(tint, radius = 1.2f * s, center = Offset(12f * s, 16.9f * s))
            }
            Glyph.TAG -> {
                poly(3.5f, 12.5f, 11.5f, 4.5f, 19.5f, 4.5f, 19.5f, 12.5f, 11.5f, 20.5f, closed = true, fill = false)
                drawCircle(tint, radius = 1.6f * s, center = Offset(15.3f * s, 8.7f * s), style = stroke)
            }
            Glyph.GEAR -> {
                // simplified gear: inner + outer ring + 8 ticks
                drawCircle(tint, radius = 3.2f * s, center = Offset(12f * s, 12f * s), style = stroke)
                drawCircle(tint, radius = 7f * s, center = Offset(12f * s, 12f * s), style = stroke)
                // Eight ticks 45 degrees apart make one full turn, and each tick is the same short
                // vertical line rotated about the centre, using its own 3.2-unit width instead of
                // the stroke.
                for (i in 0 until 8) {
                    val angle = i * 45f
                    rotate(angle, pivot = Offset(12f * s, 12f * s)) {
                        drawLine(tint, Offset(12f * s, 2.6f * s), Offset(12f * s, 5f * s), 3.2f * s, cap = StrokeCap.Round)
                    }
                }
            }
            Glyph.WIFI -> {
                // All three arcs share the centre (12, 19.5), since topLeft is the centre minus r,
                // so r = 8 gives topLeft (4, 11.5) and size 16. From -135 to -45 degrees the arc
                // spans the upper quarter.
                for (r in listOf(3.6f, 8f, 12.4f)) {
                    drawArc(tint, startAngle = -135f, sweepAngle = 90f, useCenter = false,
                        topLeft = Offset((12f - r) * s, (19.5f - r) * s),
                        size = Size(2 * r * s, 2 * r * s), style = stroke)
                }
                // The dot sits at 19.3, just above the shared arc centre.
                drawCircle(tint, radius = 1.7f * s, center = Offset(12f * s, 19.3f * s))
            }
            Glyph.ETHERNET -> {
                rect(5f, 8.5f, 14f, 9f, 1.8f)
                poly(9f, 8.5f, 9f, 4.5f)
                poly(15f, 8.5f, 15f, 4.5f)
                poly(12f, 17.5f, 12f, 21f)
            }
            Glyph.OFFLINE -> {
                // The arc has radius 8.4 around the same (12, 19.5) centre as the middle WIFI arc,
                // with a diagonal slash drawn across it.
                drawArc(tint, startAngle = -135f, sweepAngle = 90f, useCenter = false,
                    topLeft = Offset(3.6f * s, 11.1f * s), size = Size(16.8f * s, 16.8f * s),
                    style = stroke)
                poly(4f, 4f, 20f, 20f)
            }
            Glyph.CHEVRON_RIGHT -> poly(9f, 5f, 16f, 12f, 9f, 19f)
            Glyph.CHEVRON_DOWN -> poly(5f, 9f, 12f, 16f, 19f, 9f)
            Glyph.CHECK -> {
                // The disc is filled with tint, and the tick is then stroked in Palette.Background
                // on top of it.
                drawCircle(tint, radius = 10.5f * s, center = Offset(12f * s, 12f * s))
                Path().apply { moveTo(7f * s, 12.4f * s); lineTo(10.4f * s, 15.8f * s); lineTo(17.2f * s, 8.6f * s) }
                    .also { drawPath(it, Palette.Background, style = Stroke(2.6f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)) }
            }
            Glyph.POWER -> {
                // Sweeping 300 degrees from -60 leaves a 60-degree gap at the top (-120 to -60)
                // for the stem, and the arc is centred on (12, 13).
                drawArc(tint, startAngle = -60f, sweepAngle = 300f, useCenter = false,
                    topLeft = Offset(4.5f * s, 5.5f * s), size = Size(15f * s, 15f * s),
                    style = stroke)
                poly(12f, 3f, 12f, 11.5f)
            }
            Glyph.BOLT -> poly(13.5f, 2.5f, 5f, 13.5f, 11f, 13.5f, 10f, 21.5f, 19f, 10f, 13f, 10f, closed = true, fill = true)
            Glyph.DOTS -> for (x in listOf(5f, 12f, 19f)) drawCircle(tint, radius = 2f * s, center = Offset(x * s, 12f * s))
            Glyph.PLAY -> poly(9f, 6.5f, 18f, 12f, 9f, 17.5f, closed = true, fill = true)
        }
    }
}

/**
 * The explicit form of [Icon] for callers that pass a composer: defaults bit 3 leaves [modifier] and bit 4
 * [strokeWidth] at their defaults.
 */
fun Icon_3MZ6nm0(glyph: Glyph, tint: Long, size: Float, modifier: Modifier?, strokeWidth: Float, composer: Any?, changed: Int,
                 defaults: Int) =
    Icon(glyph, tint, size, if ((defaults and 8) != 0 || modifier == null) Modifier else modifier,
        if ((defaults and 16) != 0) 1.9.dp else strokeWidth)
