/*
 * Stands in for androidx.compose.ui.platform.ComposeView: runs the composition while attached and after every
 * state write, and after each pass rebuilds its children from the node tree as plain Android views (FrameLayout and
 * LinearLayout by measure policy, TextView, focusable clickable views, key listeners, drawing views and the real
 * views of AndroidView). The focused node keeps its focus across a rebuild; arrow keys move focus as Compose does.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.FocusFinder
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.style.TextAlign

class ComposeHostView(context: Context) : FrameLayout(context) {
    private var content: RecomposableLambda? = null
    private val composer = ComposerCore(this)
    private val root = Node()
    private var nodeOf = HashMap<View, Node>()
    private var rebuilding = false
    private val density = resources.displayMetrics.density

    fun setParentCompositionContext(parent: Any?) {}

    fun setContent(content: RecomposableLambda) {
        this.content = content
        if (isAttachedToWindow) compose()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Recomposer.hosts += this
        compose()
    }

    override fun onDetachedFromWindow() {
        Recomposer.hosts -= this
        composer.dispose()
        super.onDetachedFromWindow()
    }

    /** One composition pass from the root, then the views. */
    fun compose() {
        val content = content ?: return
        composer.compose(root) { content.invoke(it, 1) }
        render()
    }

    private fun render() {
        val focused = nodeOf[findFocus()]
        val views = HashMap<Node, View>()
        rebuilding = true
        removeAllViews()
        root.kids.forEach { addView(build(it, views), params(it, root)) }
        nodeOf = HashMap(views.entries.associate { (node, view) -> view to node })
        if (focused != null) views[focused]?.requestFocus() ?: run { focused.focused = false }
        rebuilding = false
    }

    private fun px(dp: Float) = (dp * density + 0.5f).toInt()

    private fun build(node: Node, views: HashMap<Node, View>): View {
        val p = node.p
        val parts = node.modifier?.parts.orEmpty()
        val orientation = node.policy?.orientation ?: -1
        val view: View = node.view?.also { (it.parent as? ViewGroup)?.removeView(it) } ?: when {
            p.text != null -> TextView(context).apply {
                text = p.text
                setTextColor(p.color.toInt())
                if (p.fontSize != 0L) setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUnits.value(p.fontSize))
                if (p.bold) typeface = Typeface.DEFAULT_BOLD
                if (p.align?.value == TextAlign.Center.value) gravity = Gravity.CENTER_HORIZONTAL
                if (p.maxLines != Int.MAX_VALUE) maxLines = p.maxLines
                if (p.ellipsis) ellipsize = TextUtils.TruncateAt.END
            }
            p.draw != null -> DrawView(context, p.draw!!)
            orientation >= 0 -> NodeLinear(context).apply {
                this.orientation = orientation
                gravity = (node.policy?.alignment?.gravity ?: 0) or mainAxisGravity(node.policy!!)
            }
            else -> NodeFrame(context)
        }
        views[node] = view
        var padding = floatArrayOf(0f, 0f, 0f, 0f)
        var background = p.background
        var brush: Brush? = null
        var shape = p.shape
        var stroke = p.stroke
        val onFocus = ArrayList<rt>()
        var keys: rt? = null
        var scroll = false
        view.scaleX = p.scale
        view.scaleY = p.scale
        for (part in parts) when (part) {
            is PaddingElement -> padding = floatArrayOf(padding[0] + part.start, padding[1] + part.top, padding[2] + part.end, padding[3] + part.bottom)
            is Background -> { background = part.color; brush = part.brush; shape = part.shape ?: shape }
            is qa -> { stroke = BorderStroke(part.width, part.brush.colors.first()); shape = part.shape }
            is FocusElement -> part.requester.view = view
            is KeyElement -> keys = part.onKey
            is FocusChangedElement -> onFocus += part.onFocus
            is ScaleElement -> { view.scaleX = part.scale; view.scaleY = part.scale }
            is ScrollElement -> scroll = true
        }
        view.setPadding(px(padding[0]), px(padding[1]), px(padding[2]), px(padding[3]))
        if (background != Colors.Unspecified || brush != null || stroke != null) view.background = drawable(background, brush, shape, stroke)
        p.click?.let { click ->
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.setOnClickListener { click() }
        }
        if (p.click != null || onFocus.isNotEmpty()) view.setOnFocusChangeListener { _, has ->
            if (!rebuilding) {
                if (node.focused != has) Recomposer.invalidate()
                node.focused = has
                onFocus.forEach { it(qr(has)) }
            }
        }
        keys?.let { handler ->
            val onKey = { event: KeyEvent -> handler(q00(event)) == true }
            if (view is NodeGroup) view.keys = onKey else view.setOnKeyListener { _, _, event -> onKey(event) }
        }
        if (view is ViewGroup && node.view == null) node.kids.forEach { view.addView(build(it, views), params(it, node)) }
        if (!scroll) return view
        val inner = view.apply { layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        return ScrollView(context).apply { addView(inner) }
    }

    private fun mainAxisGravity(policy: MeasurePolicy) = when (policy.arrangement?.position) {
        1 -> if (policy.orientation == 0) Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL
        2 -> if (policy.orientation == 0) Gravity.END else Gravity.BOTTOM
        else -> 0
    }

    private fun drawable(color: Long, brush: Brush?, shape: RoundedCornerShape?, stroke: BorderStroke?) = GradientDrawable().apply {
        if (brush != null) colors = brush.colors.map { it.toInt() }.toIntArray()
        else setColor(if (color == Colors.Unspecified) 0 else color.toInt())
        if (shape?.radius == RoundedCornerShape.CIRCLE) this.shape = GradientDrawable.OVAL
        else if (shape != null) cornerRadius = shape.radius * density
        if (stroke != null) setStroke(px(stroke.width), stroke.color.toInt())
    }

    /** Layout params of [node] inside [parent]: sizes, weight, offsets, the parent's alignment and spacing. */
    private fun params(node: Node, parent: Node): ViewGroup.LayoutParams {
        var width = ViewGroup.LayoutParams.WRAP_CONTENT
        var height = ViewGroup.LayoutParams.WRAP_CONTENT
        var weight = 0f
        var x = 0f
        var y = 0f
        for (part in node.modifier?.parts.orEmpty()) when (part) {
            is SizeElement -> {
                if (part.width == FILL) width = ViewGroup.LayoutParams.MATCH_PARENT else if (!part.width.isNaN()) width = px(part.width)
                if (part.height == FILL) height = ViewGroup.LayoutParams.MATCH_PARENT else if (!part.height.isNaN()) height = px(part.height)
            }
            is WeightElement -> weight = part.weight.also { if (part.fill) if (parent.policy?.orientation == 0) width = 0 else height = 0 }
            is OffsetElement -> { x += part.x; y += part.y }
        }
        val policy = parent.policy
        val spacing = if (parent.kids.firstOrNull() !== node) policy?.arrangement?.spacing ?: 0f else 0f
        if (policy != null && policy.orientation >= 0) return LinearLayout.LayoutParams(width, height, weight).apply {
            leftMargin = px(x + if (policy.orientation == 0) spacing else 0f)
            topMargin = px(y + if (policy.orientation == 1) spacing else 0f)
        }
        return FrameLayout.LayoutParams(width, height, policy?.alignment?.gravity ?: (Gravity.TOP or Gravity.START)).apply {
            leftMargin = px(x)
            topMargin = px(y)
        }
    }

    /** Arrow keys nobody handled move the focus, as Compose's own focus search does. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (super.dispatchKeyEvent(event)) return true
        val direction = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            else -> return false
        }
        if (event.action != KeyEvent.ACTION_DOWN) return true
        return FocusFinder.getInstance().findNextFocus(this, findFocus(), direction)?.requestFocus(direction) ?: false
    }

    private interface NodeGroup {
        var keys: ((KeyEvent) -> Boolean)?
    }

    /** A box node; a key handler of its modifier sees the keys its focused descendants leave unhandled. */
    private class NodeFrame(context: Context) : FrameLayout(context), NodeGroup {
        override var keys: ((KeyEvent) -> Boolean)? = null
        override fun dispatchKeyEvent(event: KeyEvent) = super.dispatchKeyEvent(event) || keys?.invoke(event) == true
    }

    private class NodeLinear(context: Context) : LinearLayout(context), NodeGroup {
        override var keys: ((KeyEvent) -> Boolean)? = null
        override fun dispatchKeyEvent(event: KeyEvent) = super.dispatchKeyEvent(event) || keys?.invoke(event) == true
    }

    private class DrawView(context: Context, val draw: (DrawScope) -> Unit) : View(context) {
        override fun onDraw(canvas: Canvas) =
            draw(DrawScope(canvas, Size(width.toFloat(), height.toFloat()), resources.displayMetrics.density))
    }
}
