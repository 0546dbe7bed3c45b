/*
 * Stands in for Compose UI, foundation and tv-material3 (layout nodes, modifiers, measure policies, text, colours,
 * shapes, drawing, the clickable tv Surface, focus and the infinite-transition animation) under the R8 (`vj`, `e4`,
 * `su0`, …), readable (`SizeModifiers`, `TextViews`, …) and plain (`Sizes`, `Texts`, …) names of the decompiled UI.
 * The nodes built here are shown as Android views by ComposeHostView.
 */
package unnamed

import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.style.TextAlign
import kotlin.math.min

typealias c70 = UiModifier
typealias Modifier = UiModifier
typealias ModifierImpl = UiModifier
typealias FillModifier = UiModifier
typealias z60 = ModifierCompanion
typealias EmptyModifier = ModifierCompanion
typealias e20 = WeightElement
typealias i60 = MeasurePolicy
typealias LayoutPolicy = MeasurePolicy
typealias cf = MeasurePolicy
typealias ColumnPolicy = MeasurePolicy
typealias rk0 = RowMeasurePolicy
typealias RowPolicy = RowMeasurePolicy
typealias c8 = Arrangement
typealias SpacedArrangement = Arrangement
typealias HorizontalArrangement = Arrangement
typealias a8 = SpacingRule
typealias SpacingAlignment = SpacingRule
typealias aa = Alignment
typealias ba = Alignment
typealias z9 = Alignment
typealias VerticalAlignment = Alignment
typealias m2 = UiConstants
typealias UiLayout = UiConstants
typealias LayoutConstants = UiConstants
typealias o10 = NodeFactories
typealias ya = BoxPolicies
typealias Boxes = BoxPolicies
typealias qk0 = RowPolicies
typealias af = ColumnPolicies
typealias yw0 = Modifiers
typealias ModifierMaterializer = Modifiers
typealias su0 = Texts
typealias TextViews = Texts
typealias mv0 = TextSpec
typealias TextStyleSpec = TextSpec
typealias xs = TextWeight
typealias zt0 = TextAlign
typealias n30 = TextUnits
typealias Units = TextUnits
typealias oe = ColorValue
typealias mk0 = RoundedCornerShape
typealias nk0 = Shapes
typealias cb = ContentScope
typealias CardScope = ContentScope
typealias lr = FocusRequester
typealias FocusTarget = FocusRequester
typealias un = DrawScope
typealias ke0 = Pair2

/** A layout node: what a pass emitted, shown as a view by ComposeHostView. */
class Node {
    @JvmField var modifier: UiModifier? = null
    @JvmField var policy: MeasurePolicy? = null
    @JvmField val kids = ArrayList<Node>()
    @JvmField var p = Props()
    /** Kept across passes: focus of the node's view, and an AndroidView's own view. */
    @JvmField var focused = false
    @JvmField var view: View? = null
}

/** What one pass set on a node. */
class Props {
    var text: String? = null
    var color = Colors.Unspecified
    var fontSize = 0L
    var bold = false
    var align: TextAlign? = null
    var maxLines = Int.MAX_VALUE
    var ellipsis = false
    var draw: ((DrawScope) -> Unit)? = null
    var click: (() -> Unit)? = null
    var background = Colors.Unspecified
    var shape: RoundedCornerShape? = null
    var stroke: BorderStroke? = null
    var scale = 1f
}

// ---- Modifiers: one family; each element is itself a modifier, a chain is their list.

interface UiModifier {
    val parts: List<UiModifier> get() = listOf(this)
    fun then(other: UiModifier): UiModifier = if (other.parts.isEmpty()) this else Chain(parts + other.parts)
    fun b(other: UiModifier) = then(other)

    companion object : ModifierElement {
        override val parts get() = emptyList<UiModifier>()
    }
}

interface ModifierElement : UiModifier
private class Chain(override val parts: List<UiModifier>) : UiModifier

class ModifierCompanion private constructor() : ModifierElement {
    override val parts get() = emptyList<UiModifier>()

    companion object {
        @JvmField val INSTANCE = ModifierCompanion()
        val a get() = INSTANCE
    }
}

/** Width and height in dp; NaN leaves one open, FILL fills the parent. */
class SizeElement(val width: Float, val height: Float) : UiModifier
class PaddingElement(val start: Float, val top: Float, val end: Float, val bottom: Float) : UiModifier
class OffsetElement(val x: Float, val y: Float) : UiModifier
class Background(val color: Long, val brush: Brush?, val shape: RoundedCornerShape?) : UiModifier
class qa(val width: Float, val brush: Brush, val shape: RoundedCornerShape) : UiModifier
class WeightElement(val weight: Float, val fill: Boolean) : UiModifier
class FocusElement(val requester: FocusRequester) : UiModifier
class KeyElement(val onKey: rt) : UiModifier
class FocusChangedElement(val onFocus: rt) : UiModifier
class ScaleElement(val scale: Float) : UiModifier
class ScrollElement(val state: ScrollState) : UiModifier
class ScrollState

const val FILL = -1f
fun UiModifier.sized(width: Float, height: Float) = then(SizeElement(width, height))
fun UiModifier.padded(start: Float, top: Float, end: Float, bottom: Float) = then(PaddingElement(start, top, end, bottom))
fun UiModifier.offset(x: Float, y: Float) = then(OffsetElement(x, y))

object vj {
    val l = ModifierCompanion.INSTANCE.sized(FILL, Float.NaN)
    val m = ModifierCompanion.INSTANCE.sized(Float.NaN, FILL)
    val n = ModifierCompanion.INSTANCE.sized(FILL, FILL)
    fun E(modifier: UiModifier, width: Float) = modifier.sized(width, Float.NaN)
    fun r(modifier: UiModifier, height: Float) = modifier.sized(Float.NaN, height)
    fun y(modifier: UiModifier?, size: Float) = (modifier ?: ModifierCompanion.INSTANCE).sized(size, size)
    fun z(modifier: UiModifier, width: Float, height: Float) = modifier.sized(width, height)
    fun z(modifier: UiModifier, width: Int, height: Int) = modifier.sized(width.toFloat(), height.toFloat())
}

object SizeModifiers {
    val FILL = vj.n
    val NONE = vj.l
    fun width(modifier: UiModifier, width: Float) = vj.E(modifier, width)
    fun height(modifier: UiModifier, height: Float) = vj.r(modifier, height)
    fun size(modifier: UiModifier, size: Float) = vj.y(modifier, size)
}

object Sizes {
    val fillWidth = vj.l
    val fillHeight = vj.m
    fun width(modifier: UiModifier, width: Float) = vj.E(modifier, width)
    fun height(modifier: UiModifier, height: Float) = vj.r(modifier, height)
}

object c60 {
    fun N(modifier: UiModifier, all: Float) = modifier.padded(all, all, all, all)
    fun O(modifier: UiModifier, horizontal: Float, vertical: Float) = modifier.padded(horizontal, vertical, horizontal, vertical)

    /** padding(start, top, end, bottom) with the defaulted sides (mask bits 0..3) at 0; the given ones take the values in order. */
    fun Q(modifier: UiModifier, first: Float, second: Float, mask: Int): UiModifier {
        val given = ArrayDeque(listOf(first, second))
        val sides = (0..3).map { if (mask and (1 shl it) == 0) given.removeFirstOrNull() ?: 0f else 0f }
        return modifier.padded(sides[0], sides[1], sides[2], sides[3])
    }
}

object Paddings {
    fun padding(modifier: UiModifier, horizontal: Float, vertical: Float) = c60.O(modifier, horizontal, vertical)
    fun symmetric(modifier: UiModifier, horizontal: Float, vertical: Float) = c60.O(modifier, horizontal, vertical)
}

object Placement {
    fun position(modifier: UiModifier, x: Float, y: Float) = modifier.offset(x, y)
}

object Modifiers {
    @JvmStatic fun materialize(composer: ComposerApi, modifier: UiModifier) = modifier
    fun B(composer: ComposerApi, modifier: UiModifier) = modifier
}

object Helpers {
    @JvmField val contentModifier: ModifierElement = ModifierCompanion.INSTANCE
    @JvmStatic fun width(modifier: UiModifier, width: Float) = vj.E(modifier, width)
}

/**
 * e4.v reports every action other than ACTION_DOWN as key up (1), ACTION_MULTIPLE included.
 * Compose reports that action as KeyEventType.Unknown (0).
 */
object e4 {
    fun p(modifier: UiModifier, requester: FocusRequester) = modifier.then(FocusElement(requester))
    fun h(modifier: UiModifier, color: Long, shape: RoundedCornerShape) = modifier.then(Background(color, null, shape))
    fun g(modifier: UiModifier, brush: Brush, shape: RoundedCornerShape) = modifier.then(Background(Colors.Unspecified, brush, shape))
    fun B(modifier: UiModifier, onKey: rt) = modifier.then(KeyElement(onKey))
    fun H(key: Int, block: Any, composer: ComposerApi) = Closeables.rememberLambda(key, block, composer)

    /** Canvas(modifier, onDraw). */
    fun c(modifier: UiModifier, onDraw: rt, composer: ComposerApi, changed: Int) =
        (composer as ComposerCore).layout(CANVAS, modifier, null) { it.p.draw = { scope -> onDraw(scope) } }

    /** KeyEvent.type: 2 key down, 1 key up. */
    fun v(event: KeyEvent) = if (event.action == KeyEvent.ACTION_DOWN) 2 else 1
    private const val CANVAS = 2
}

object je {
    fun N(modifier: UiModifier, x: Float, y: Float) = modifier.offset(x, y)
    fun N(modifier: UiModifier, x: Int, y: Int) = modifier.offset(x.toFloat(), y.toFloat())
    fun b0(modifier: UiModifier, state: ScrollState) = modifier.then(ScrollElement(state))
    fun Q(composer: ComposerApi) = (composer as ComposerCore).cache(false) { ScrollState() }
    fun <T> K(items: Array<out T>) = items.asList()
    fun <T : Any> L(items: Array<out T?>) = items.filterNotNull()
    fun V(): Nothing = throw ArithmeticException("Index overflow has happened.")
}

object kz {
    fun g(argb: Long) = Colors.of(argb)
    fun j(a: Any?, b: Any?) = a == b
    fun x(scale: Float, shape: Any?, mask: Int): UiModifier = ScaleElement(scale)
}

object f21 {
    val a = Arrangement.Start
    val b = Arrangement.End
    val c = Arrangement.Top
    val d = Arrangement.Center
    fun y(modifier: UiModifier, onFocusChanged: rt) = modifier.then(FocusChangedElement(onFocusChanged))
}

object Arrangements {
    @JvmField val rowArrangement = Arrangement.Start
    val START = Arrangement.Start
    val TOP = Arrangement.Top
    val start = Arrangement.Start
    val top = Arrangement.Top
}

class SpacingRule(val id: Byte)

// ---- Layout nodes and measure policies.

/** orientation: -1 box (children stacked), 0 row, 1 column. */
open class MeasurePolicy(@JvmField val orientation: Int, @JvmField val arrangement: Arrangement?, @JvmField val alignment: Alignment?)
class RowMeasurePolicy(arrangement: Arrangement, alignment: Alignment) : MeasurePolicy(0, arrangement, alignment)

object UiConstants {
    @JvmField val setMeasurePolicy: NodeSetter = { node, value -> node.policy = value as MeasurePolicy? }
    /**
     * Both setters drop their value. Compose instead stores the resolved composition locals and
     * the composite key hash on the layout node.
     */
    @JvmField val setLocalMap: NodeSetter = { _, _ -> }
    @JvmField val setKeyHash: NodeSetter = { _, _ -> }
    @JvmField val setModifier: NodeSetter = { node, value -> node.modifier = value as UiModifier? }
    @JvmField val boxAlignment = Alignment.Center
    @JvmField val rowAlignment = Alignment.CenterVertically
    val A = setMeasurePolicy
    val z = setLocalMap
    val B = setKeyHash
    val y = setModifier
    val SET_POLICY = setMeasurePolicy
    val SET_LOCALS = setLocalMap
    val SET_KEY_HASH = setKeyHash
    val SET_MODIFIER = setModifier
    val o = Alignment.Top
    val p = Alignment.CenterVertically
    val q = Alignment.Start
    val r = Alignment.CenterHorizontally
    val j = Alignment.Center
    val f = Alignment.TopStart
    val TOP = o
    val CENTER_VERTICALLY = p
    val START = q
    val TOP_START = f
    val BANNER_ALIGN = j
    val top = o
    val centerVertically = p
    val start = q
    fun weighted(fill: Boolean) = WeightElement(1f, fill)

    /** ClickableSurfaceDefaults.colors; the pressed colours (defaults bits 4, 5) are not shown. */
    fun f(container: Long, content: Long, focusedContainer: Long, focusedContent: Long, pressedContainer: Long,
          pressedContent: Long, composer: ComposerApi, changed: Int, defaults: Int) =
        SurfaceColors(container, content, focusedContainer, focusedContent)
}

object NodeFactories {
    @JvmField val layoutNode: NodeFactory = { Node() }
    val LAYOUT_NODE = layoutNode
    val nodeFactory = layoutNode
    val V = layoutNode
}

object BoxPolicies {
    /**
     * propagateMinConstraints is ignored here. In Compose, a true value passes the Box's minimum
     * constraints on to its children.
     */
    @JvmStatic fun boxMeasurePolicy(alignment: Alignment, propagateMinConstraints: Boolean) = MeasurePolicy(-1, null, alignment)
    val c = ::boxMeasurePolicy
    val boxPolicy = ::boxMeasurePolicy

    /** Box(modifier) without content. */
    fun box(modifier: UiModifier, composer: ComposerApi, changed: Int) =
        (composer as ComposerCore).layout(BOX, modifier, boxMeasurePolicy(Alignment.TopStart, false)) {}
    private const val BOX = 3
}

object RowPolicies {
    @JvmStatic fun rowMeasurePolicy(arrangement: Arrangement, alignment: Alignment, composer: ComposerApi, changed: Int) =
        RowMeasurePolicy(arrangement, alignment)
    val a = ::rowMeasurePolicy
    val row = ::rowMeasurePolicy
}

object ColumnPolicies {
    fun columnMeasurePolicy(arrangement: Arrangement, alignment: Alignment, composer: ComposerApi, changed: Int) =
        MeasurePolicy(1, arrangement, alignment)
    val a = ::columnMeasurePolicy
    val column = ::columnMeasurePolicy
}

object LayoutUtils {
    @JvmStatic fun spacer(composer: ComposerApi, modifier: UiModifier) = ComposeUtils.spacer(composer, modifier)
    @JvmStatic fun findLifecycleOwner(view: View) = ViewTags.find(view, 0x7F050068)
}

// ---- Colours: Color ≡ Long holding 0xAARRGGBB; Unspecified lies outside that range.

object Colors {
    /**
     * Compose packs an sRGB Color with its ARGB in the upper 32 bits and a colour-space id in the
     * lower bits. Here the ARGB sits in the low word, so these Longs cannot be exchanged with
     * Compose's Color.value.
     */
    const val Unspecified = 0x1_0000_0000L
    const val Black = 0xFF000000L
    fun of(argb: Long) = argb and 0xFFFFFFFFL
    fun copy(color: Long, alpha: Float) = (Math.round(alpha.coerceIn(0f, 1f) * 255).toLong() shl 24) or (color and 0xFFFFFFL)
}

/** A boxed colour, as composition locals hold it. */
class ColorValue(@JvmField val value: Long) {
    val a get() = value

    companion object {
        fun b(alpha: Float, color: Long) = Colors.copy(color, alpha)
        val c = 0xFFFFFFFFL
        val f = 0L
    }
}

object ColorLocals {
    @JvmField val contentColor = CompositionLocal(ColorValue(Colors.Black))
}

object mi {
    val a = ColorLocals.contentColor
}

open class Brush(@JvmField val colors: List<Long>)
class zq0(color: Long) : Brush(listOf(color, color))
class w30(colors: List<ColorValue>) : Brush(colors.map { it.value })
class sh0(colors: List<ColorValue>, val stops: List<Float>?, val center: Long, val radius: Float) : Brush(colors.map { it.value })

object Shapes {
    val CIRCLE = RoundedCornerShape(RoundedCornerShape.CIRCLE)
    val a = CIRCLE
    fun rounded(radius: Float) = RoundedCornerShape(radius)
    fun a(radius: Float) = rounded(radius)
}

class BorderStroke(@JvmField val width: Float, @JvmField val color: Long)

// ---- Text.

/** A text style: colour (Unspecified when open), font size (packed TextUnit, 0 when open), weight, line height. */
class TextSpec(@JvmField val color: Long, @JvmField val fontSize: Long, @JvmField val fontWeight: TextWeight?, @JvmField val lineHeight: Long) {
    /** The decompiled constructor: mask bits 0 colour, 1 font size, 2 weight, 17 line height mark an open value. */
    constructor(color: Long, fontSize: Long, fontWeight: TextWeight?, lineHeight: Long, mask: Int) : this(
        if (mask and 1 != 0) Colors.Unspecified else color, if (mask and 2 != 0) 0L else fontSize,
        if (mask and 4 != 0) null else fontWeight, if (mask and (1 shl 17) != 0) 0L else lineHeight)

    fun copy(color: Long = this.color, fontSize: Long = this.fontSize, fontWeight: TextWeight? = this.fontWeight,
             lineHeight: Long = this.lineHeight) = TextSpec(color, fontSize, fontWeight, lineHeight)

    companion object {
        val Default = TextSpec(Colors.Unspecified, 0L, null, 0L)
        val a = TextStyles::copy
        val copyWith = TextStyles::copy
    }
}

/** TextStyle.copy$default: a set mask bit (0 colour, 1 size, 2 weight, 17 line height) keeps the base value. */
object TextStyles {
    @JvmStatic fun copy(style: TextSpec, color: Long, fontSize: Long, fontWeight: TextWeight?, fontStyle: Any?,
                        letterSpacing: Long, lineHeight: Long, fontFamily: Any?, mask: Int) = TextSpec(
        if (mask and 1 != 0) style.color else color, if (mask and 2 != 0) style.fontSize else fontSize,
        if (mask and 4 != 0) style.fontWeight else fontWeight, if (mask and (1 shl 17) != 0) style.lineHeight else lineHeight)
}

class TextWeight(@JvmField val weight: Int) {
    companion object {
        @JvmField val heavy = TextWeight(800)
        @JvmField val strong = TextWeight(600)
        val i = TextWeight(600)
        val j = TextWeight(700)
        val Normal = TextWeight(400)
        val SemiBold = TextWeight(600)
    }
}

/** TextUnit ≡ Long: the unit (1 = sp) in the high word, the float bits in the low one. */
object TextUnits {
    private const val SP = 0x1_0000_0000L
    fun w(value: Float, unit: Long) = unit or (value.toRawBits().toLong() and 0xFFFFFFFFL)
    @JvmStatic fun spOfInt(value: Int) = w(value.toFloat(), SP)
    @JvmStatic fun spOfDouble(value: Double) = w(value.toFloat(), SP)
    fun sp(value: Int) = spOfInt(value)
    fun sp(value: Double) = spOfDouble(value)
    fun q(value: Int) = spOfInt(value)
    fun value(unit: Long) = Float.fromBits(unit.toInt())
}

object Texts {
    /** Text with the defaults mask of its 17 parameters (bit 1 modifier, 2 colour, 3 size, 9 align, 11 overflow, 13 maxLines). */
    @JvmStatic fun text(text: String, modifier: UiModifier?, color: Long, fontSize: Long, letterSpacing: Long,
                        textAlign: TextAlign?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int,
                        minLines: Int, onTextLayout: Any?, style: TextSpec, composer: ComposerApi, changed: Int,
                        changed1: Int, defaults: Int) {
        // letterSpacing, lineHeight, softWrap, minLines and onTextLayout are ignored here, unlike
        // in Compose Text, which applies them. The style's line height never reaches the node
        // either.
        fun given(bit: Int) = defaults and (1 shl bit) == 0
        (composer as ComposerCore).text(text, if (given(1)) modifier else null, if (given(2)) color else Colors.Unspecified,
            if (given(3)) fontSize else 0L, if (given(9)) textAlign else null, if (given(11)) overflow else 1,
            if (given(13)) maxLines else Int.MAX_VALUE, style)
    }
    val b = ::text
}

/** Text as every dialect emits it: own colour, else the style's, else LocalContentColor. */
fun ComposerCore.text(text: String, modifier: UiModifier?, color: Long, fontSize: Long, align: TextAlign?, overflow: Int,
                      maxLines: Int, style: TextSpec) {
    val content = (consume(ColorLocals.contentColor) as ColorValue).value
    layout(TEXT, modifier, null) {
        it.p.text = text
        it.p.color = listOf(color, style.color, content).first { c -> c != Colors.Unspecified }
        it.p.fontSize = if (fontSize != 0L) fontSize else style.fontSize
        // Only two looks reach the node: weights of 600 and above show bold, and anything lower
        // shows regular. Compose renders the actual weight, so 600 and 800 look the same here.
        it.p.bold = (style.fontWeight?.weight ?: 400) >= 600
        it.p.align = align
        it.p.maxLines = maxLines
        it.p.ellipsis = overflow == 2
    }
}
private const val TEXT = 4

// ---- The clickable tv Surface and its defaults.

class SurfaceColors(val container: Long, val content: Long, val focusedContainer: Long, val focusedContent: Long)
/**
 * Only the default shape is kept; the focused, pressed, disabled and focused-disabled shapes are
 * dropped. A Surface therefore keeps one shape in every state, whereas tv-material3 switches its
 * shape with the state.
 */
class ae(val shape: RoundedCornerShape, focused: RoundedCornerShape, pressed: RoundedCornerShape,
         disabled: RoundedCornerShape, focusedDisabled: RoundedCornerShape)
class zd(val focusedScale: Float)
class Border(val border: BorderStroke, val shape: RoundedCornerShape)
interface ContentScope

/** Surface(onClick): focusable, also when disabled; its colours, scale and border follow its focus, its content reads the content colour. */
fun ComposerCore.surface(key: Int, onClick: () -> Unit, modifier: UiModifier, enabled: Boolean, shape: ae?,
                         colors: SurfaceColors?, scale: zd?, border: Border?, content: () -> Unit) =
    layout(key, modifier, MeasurePolicy(-1, null, Alignment.TopStart)) {
        val focused = it.focused
        it.p.click = if (enabled) onClick else ({}) // a disabled tv Surface stays focusable; a click does nothing
        it.p.background = colors?.let { c -> if (focused) c.focusedContainer else c.container } ?: Colors.Unspecified
        it.p.shape = shape?.shape
        it.p.scale = if (focused) scale?.focusedScale ?: 1.1f else 1f
        it.p.stroke = if (focused) border?.border else null
        val contentColor = colors?.let { c -> if (focused) c.focusedContent else c.content }
        if (contentColor == null) content() else provide(ColorLocals.contentColor, ColorValue(contentColor), content)
    }

/**
 * The glow argument of b is never read, so no glow is drawn around a focused Surface as
 * tv-material3 does.
 */
object b60 {
    /** tv Surface(onClick, modifier, enabled, shape, colors, scale, border, glow, content); defaults bit 3 = enabled. */
    fun b(onClick: () -> Unit, modifier: UiModifier, enabled: Boolean, shape: ae, colors: SurfaceColors, scale: zd?,
          border: Any?, glow: Any?, content: Function3<Any?, Any?, Any?, Any?>, composer: ComposerApi, changed: Int,
          defaults: Int) = (composer as ComposerCore).let { c ->
        c.surface(SURFACE, onClick, modifier, enabled || defaults and 8 != 0, shape, colors, scale, border as Border?) {
            content(LayoutScope, c, 0)
        }
    }

    fun f(size: Int, step: Int) = require(size > 0 && step > 0) { "size $size and step $step must be greater than zero." }
    private const val SURFACE = 5
}

object LayoutScope : androidx.compose.foundation.layout.RowScope

// ---- Focus and keys.

interface pr
class qr(private val focused: Boolean) : pr {
    fun a() = focused
}
class q00(@JvmField val a: KeyEvent)

// ---- Drawing.

class Stroke(val width: Float = 0f, val cap: Paint.Cap = Paint.Cap.BUTT, val join: Paint.Join = Paint.Join.MITER)

/** The draw scope of a Canvas node: hands each shape to the view's android.graphics.Canvas. */
class DrawScope(private val canvas: android.graphics.Canvas, val size: Size, private val density: Float) {
    val center get() = Offset(size.width / 2, size.height / 2)
    fun Float.toPx() = this * density

    private fun paint(color: Long, style: Stroke?) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color.toInt()
        if (style != null) {
            this.style = Paint.Style.STROKE
            strokeWidth = style.width
            strokeCap = style.cap
            strokeJoin = style.join
        }
    }

    fun drawRoundRect(color: Long, topLeft: Offset = Offset.Zero, size: Size = this.size,
                      cornerRadius: androidx.compose.ui.geometry.CornerRadius, style: Stroke? = null) =
        canvas.drawRoundRect(topLeft.x, topLeft.y, topLeft.x + size.width, topLeft.y + size.height, cornerRadius.radius,
            cornerRadius.radius, paint(color, style))

    fun drawPath(path: Path, color: Long, style: Stroke? = null) = canvas.drawPath(path, paint(color, style))

    fun drawCircle(color: Long, radius: Float = size.minDimension / 2, center: Offset = this.center, style: Stroke? = null) =
        canvas.drawCircle(center.x, center.y, radius, paint(color, style))

    fun drawLine(color: Long, start: Offset, end: Offset, strokeWidth: Float = 0f, cap: Paint.Cap = Paint.Cap.BUTT) =
        canvas.drawLine(start.x, start.y, end.x, end.y, paint(color, Stroke(strokeWidth, cap)))

    fun drawArc(color: Long, startAngle: Float, sweepAngle: Float, useCenter: Boolean, topLeft: Offset = Offset.Zero,
                size: Size = this.size, style: Stroke? = null) = canvas.drawArc(topLeft.x, topLeft.y,
        topLeft.x + size.width, topLeft.y + size.height, startAngle, sweepAngle, useCenter, paint(color, style))

    /** drawCircle(brush, radius) around the centre, with a radial gradient brush. */
    fun drawCircle(brush: sh0, radius: Float) = canvas.drawCircle(center.x, center.y, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = RadialGradient(unpackX(brush.center), unpackY(brush.center), brush.radius, brush.colors.map { it.toInt() }.toIntArray(),
            brush.stops?.toFloatArray(), Shader.TileMode.CLAMP)
    })

    fun withRotation(degrees: Float, pivot: Offset, block: DrawScope.() -> Unit) {
        canvas.save()
        canvas.rotate(degrees, pivot.x, pivot.y)
        block()
        canvas.restore()
    }

    fun a() = density
    fun b() = pack(size.width, size.height)
    fun J() = pack(center.x, center.y)

    companion object {
        fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
        fun unpackX(packed: Long) = Float.fromBits((packed shr 32).toInt())
        fun unpackY(packed: Long) = Float.fromBits(packed.toInt())
    }
}

object sp0 {
    /** Size.minDimension of a packed size. */
    fun b(size: Long) = min(DrawScope.unpackX(size), DrawScope.unpackY(size))
}

object up {
    fun A(key: Int, composer: ComposerApi, setter: NodeSetter, applier: ComposerApi) = TextStreams.A(key, composer, setter, applier)
    fun y(a: String, b: String, c: String) = a + b + c
    fun l(scope: DrawScope, brush: sh0, radius: Float) = scope.drawCircle(brush, radius)
}

class Pair2(@JvmField val e: Any?, @JvmField val f: Any?)

// ---- The infinite transition (pulse of the subscription card): values follow the clock; frames recompose.

class zx {
    val start = SystemClock.uptimeMillis()
    val animations = ArrayList<xx>()
    private var scheduled = false

    /** Runs the transition in this pass: asks for the next frame while it has animations. */
    fun a(composer: ComposerApi, changed: Int) = frame()

    fun frame() {
        if (animations.isEmpty() || scheduled) return
        scheduled = true
        // Frames are posted every 50 ms on the main handler, not on each display frame as
        // Compose's frame clock does. The pulse therefore updates about 20 times a second.
        Recomposer.main.postDelayed({ scheduled = false; Recomposer.invalidate() }, FRAME_MS)
    }

    companion object {
        const val FRAME_MS = 50L
    }
}

class xw0(val durationMillis: Int, val easing: (Float) -> Float)
enum class fj0 { Restart, Reverse }
class wx(val tween: xw0, val mode: fj0)

class xx(private val transition: zx, var from: Float, var to: Float, var spec: wx) {
    val g get() = this
    val value: Float
        get() {
            // The value is computed from the uptime clock on each read instead of being held as
            // state updated once per frame. For example, with a duration of 1000 ms in Reverse
            // mode, 1250 ms elapsed gives 250/1000 = 0.25 in cycle 1. That cycle is odd, so the
            // fraction becomes 0.75 before easing.
            val duration = spec.tween.durationMillis.toLong()
            val elapsed = SystemClock.uptimeMillis() - transition.start
            var fraction = (elapsed % duration).toFloat() / duration
            if (spec.mode == fj0.Reverse && (elapsed / duration) % 2 == 1L) fraction = 1 - fraction
            return from + (to - from) * spec.tween.easing(fraction)
        }
}

/** FastOutSlowIn: the cubic Bézier (0.4, 0) (0.2, 1). */
object ao {
    private fun bezier(t: Float, p1: Float, p2: Float) = 3 * (1 - t) * (1 - t) * t * p1 + 3 * (1 - t) * t * t * p2 + t * t * t
    val a: (Float) -> Float = { x ->
        var lo = 0f
        var hi = 1f
        repeat(24) { val t = (lo + hi) / 2; if (bezier(t, 0.4f, 0.2f) < x) lo = t else hi = t }
        bezier((lo + hi) / 2, 0f, 1f)
    }
}

/** SideEffect that hands the current target values to the animation. */
class ay(private val from: Float, private val animation: xx, private val to: Float, private val spec: wx) : () -> Unit {
    override fun invoke() {
        animation.from = from
        animation.to = to
        animation.spec = spec
    }
}

object gd0 {
    val c = Any()
}

object g40 {
    fun q(changes: ComposerCore, index: Int, effect: () -> Unit) = changes.sideEffect(effect)
}

/** The DisposableEffect body that adds an animation to its transition; the result removes it. */
class c(private val transition: Any?, private val animation: Any?, id: Byte) : rt {
    override fun invoke(scope: Any?): Any? {
        (transition as zx).animations += animation as xx
        transition.frame()
        return { transition.animations.remove(animation) }
    }
}

/** DisposableEffect: runs its effect when remembered, and the effect's result when forgotten. */
class bm(private val effect: rt) : Remembered {
    private var result: Any? = null
    override fun onRemembered() {
        result = effect(this)
    }
    @Suppress("UNCHECKED_CAST")
    override fun onForgotten() {
        (result as? () -> Any?)?.invoke()
    }
}
