/*
 * Stands in for androidx.compose.ui.platform.ComposeView: runs the composition while attached and after every
 * state write, and after each pass shows the node tree as plain Android views (FrameLayout and LinearLayout by
 * measure policy, TextView, focusable clickable views, key listeners, drawing views and the real views of
 * AndroidView), reusing a node's view from pass to pass. The focused node keeps its focus; arrow keys move focus
 * as Compose does.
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

/**
 * Unlike ComposeView, which measures and draws the whole tree itself inside one
 * AndroidComposeView, this host leaves measuring and placing to FrameLayout and LinearLayout, so
 * only the modifier parts that build() and params() read take effect, and an offset becomes a
 * margin that moves the siblings after it, unlike a Compose offset, which moves only the node it
 * is set on.
 */
class ComposeHostView(context: Context) : FrameLayout(context) {
    private var content: RecomposableLambda? = null
    private val composer = ComposerCore(this)
    private val root = Node()
    private var viewOf = HashMap<Node, View>()
    private var scrollOf = HashMap<Node, ScrollView>()
    private var rebuilding = false
    private val density = resources.displayMetrics.density

    /**
     * The parent composition context is ignored here, unlike ComposeView, which composes under the
     * context it is given and takes its composition locals and recomposer from it.
     */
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

    /** Updates the views of the nodes a pass emitted, reusing each node's view of the last pass where it fits. */
    private fun render() {
        val old = viewOf
        val oldScrolls = scrollOf
        val focused = old.entries.firstOrNull { it.value.isFocused }?.key
        viewOf = HashMap()
        scrollOf = HashMap()
        rebuilding = true
        setKids(this, root, old, oldScrolls)
        if (focused != null) viewOf[focused]?.let { if (!it.isFocused) it.requestFocus() } ?: run { focused.focused = false }
        rebuilding = false
    }

    private fun setKids(group: ViewGroup, node: Node, old: Map<Node, View>, oldScrolls: Map<Node, ScrollView>) {
        val views = node.kids.map { kid -> build(kid, old, oldScrolls).also { it.layoutParams = params(kid, node) } }
        if ((0 until group.childCount).map(group::getChildAt) == views) return
        group.removeAllViews()
        views.forEach {
            (it.parent as? ViewGroup)?.removeView(it)
            group.addView(it)
        }
    }

    private fun px(dp: Float) = (dp * density + 0.5f).toInt()

    private fun build(node: Node, old: Map<Node, View>, oldScrolls: Map<Node, ScrollView>): View {
        val p = node.p
        val orientation = node.policy?.orientation ?: -1
        val kind = when {
            p.text != null -> TextView::class.java
            p.draw != null -> DrawView::class.java
            orientation >= 0 -> NodeLinear::class.java
            else -> NodeFrame::class.java
        }
        val view = node.view ?: old[node]?.takeIf { it.javaClass == kind } ?: when (kind) {
            TextView::class.java -> TextView(context)
            DrawView::class.java -> DrawView(context)
            NodeLinear::class.java -> NodeLinear(context)
            else -> NodeFrame(context)
        }
        viewOf[node] = view
        when (view) {
            is TextView -> view.apply {
                text = p.text
                setTextColor(p.color.toInt())
                setTextSize(TypedValue.COMPLEX_UNIT_SP, if (p.fontSize != 0L) TextUnits.value(p.fontSize) else 14f)
                typeface = if (p.bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                // Only TextAlign.Center is honoured; End, Right, Justify and every other alignment
                // come out as start-aligned text, unlike a Compose Text.
                gravity = if (p.align?.value == TextAlign.Center.value) Gravity.CENTER_HORIZONTAL else Gravity.START
                maxLines = p.maxLines
                ellipsize = if (p.ellipsis) TextUtils.TruncateAt.END else null
            }
            is DrawView -> view.draw = p.draw
            is NodeLinear -> view.apply {
                this.orientation = orientation
                gravity = (node.policy?.alignment?.gravity ?: 0) or mainAxisGravity(node.policy!!)
            }
        }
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
        for (part in node.modifier?.parts.orEmpty()) when (part) {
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
        val painted = background != Colors.Unspecified || brush != null || stroke != null
        if (painted || node.view == null) view.background = if (painted) drawable(background, brush, shape, stroke) else null
        val click = p.click
        if (click != null || node.view == null) {
            view.isFocusable = click != null
            view.isFocusableInTouchMode = click != null
            view.setOnClickListener(click?.let { { _: View -> it() } })
            view.isClickable = click != null
        }
        view.setOnFocusChangeListener { _, has ->
            if (!rebuilding) {
                if (node.focused != has) Recomposer.invalidate()
                node.focused = has
                onFocus.forEach { it(qr(has)) }
            }
        }
        val onKey = keys?.let { handler -> { event: KeyEvent -> handler(q00(event)) == true } }
        if (view is NodeGroup) view.keys = onKey else view.setOnKeyListener(onKey?.let { { _, _, event -> it(event) } })
        if (view is ViewGroup && node.view == null) setKids(view, node, old, oldScrolls)
        if (!scroll) return view
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val scroller = oldScrolls[node] ?: ScrollView(context)
        scrollOf[node] = scroller
        if (scroller.getChildAt(0) !== view) {
            scroller.removeAllViews()
            (view.parent as? ViewGroup)?.removeView(view)
            scroller.addView(view)
        }
        return scroller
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
        // The next focus is chosen by Android's FocusFinder from the bounds of the generated
        // views, not by Compose's focus search over focus targets, so the result follows the view
        // hierarchy this host builds.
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

    private class DrawView(context: Context) : View(context) {
        var draw: ((DrawScope) -> Unit)? = null
            set(value) {
                field = value
                invalidate()
            }

        override fun onDraw(canvas: Canvas) {
            draw?.invoke(DrawScope(canvas, Size(width.toFloat(), height.toFloat()), resources.displayMetrics.density))
        }
    }
}
