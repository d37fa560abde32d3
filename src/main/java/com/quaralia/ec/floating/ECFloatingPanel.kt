/*
 * Starts hidden; setPanelVisible shows or hides it. setIconList rebuilds the bubble's icons, and a
 * click on the bubble runs the callback given to setOnFloatingClickListener. Both onLayout and a
 * layout-change listener on the bubble call place, so the bubble is clamped again whenever the
 * panel or the bubble changes size. While dragging, DragListener writes the finger's offset into
 * ECFloatingHelper's shared coordinates and calls place, which clamps only what is drawn. On
 * release the listener snaps X to an edge and keeps the clamped Y. A touch that never moves past
 * the touch slop becomes a click.
 */
package com.quaralia.ec.floating

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.quaralia.core.util.device.DensityUtil
import com.quaralia.ec.R
import kotlin.math.abs

/**
 * An overlay over a whole activity holding one bubble with the icons of the floating applets. The bubble
 * is dragged anywhere and snaps to the nearer side edge; its place ([ECFloatingHelper.globalFloatingX],
 * [ECFloatingHelper.globalFloatingY], [ECFloatingHelper.isMagLeft]) is shared by every activity. Touches
 * outside the bubble pass through to the activity.
 */
@SuppressLint("ViewConstructor")
class ECFloatingPanel(context: Context?) : FrameLayout(context!!) {

    /**
     * Each icon is a 32 dp square, converted to pixels once per panel.
     */
    private val iconSize = DensityUtil.dp2px(32f)

    val bubble = LinearLayout(context).apply {
        setBackgroundResource(R.drawable.ec_floating_bubble_bg)
        val padding = DensityUtil.dp2px(6f)
        setPadding(padding, padding, padding, padding)
        contentDescription = context?.getString(R.string.ec_floating_applets)
    }

    private var onFloatingClick: (() -> Unit)? = null

    init {
        visibility = View.GONE
        addView(bubble, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        bubble.setOnTouchListener(DragListener())
        bubble.setOnClickListener { onFloatingClick?.invoke() }
        // Places the bubble again when its own size changes, for example after setIconList adds
        // icons, so the clamp in place uses the new width.
        bubble.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> place() }
    }

    fun setOnFloatingClickListener(listener: () -> Unit) {
        onFloatingClick = listener
    }

    fun setPanelVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A missing icon shows the grey logo.
     */
    fun setIconList(icons: ArrayList<Bitmap>) {
        // Old icons are cleared first, so each call replaces the set rather than appending to it.
        bubble.removeAllViews()
        // The element is typed Bitmap? so that a null element takes the grey-logo branch instead
        // of failing in setImageBitmap.
        icons.forEach { icon: Bitmap? ->
            bubble.addView(ImageView(context).apply {
                if (icon != null) setImageBitmap(icon) else setImageResource(R.drawable.ec_logo_grey)
            }, LinearLayout.LayoutParams(iconSize, iconSize))
        }
    }

    /**
     * Puts the bubble at the shared place, kept inside the panel.
     */
    private fun place() {
        // Before the first layout the widths are 0 and the clamp bounds mean nothing, so placing
        // waits for the later layout callbacks.
        if (width == 0 || bubble.width == 0) return
        // Clamps to the range 0 to (width - bubble.width). coerceAtLeast(0f) stops the upper bound
        // from falling below 0 when the bubble is wider than the panel, which would make coerceIn
        // throw. Example: panel 1080, bubble 200 and stored X 1000 give a drawn X of 880. The
        // stored global value is left as it is.
        bubble.x = ECFloatingHelper.globalFloatingX.coerceIn(0f, (width - bubble.width).toFloat().coerceAtLeast(0f))
        bubble.y = ECFloatingHelper.globalFloatingY.coerceIn(0f, (height - bubble.height).toFloat().coerceAtLeast(0f))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        place()
    }

    private inner class DragListener : OnTouchListener {
        /**
         * Finger movement up to this system distance counts as a tap, not a drag.
         */
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0f
        private var startY = 0f
        private var dragging = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates are used because the bubble moves under the finger,
                    // and view-relative coordinates would shift along with it.
                    downX = event.rawX
                    downY = event.rawY
                    startX = bubble.x
                    startY = bubble.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // Once a drag has started it stays on even if the finger comes back within the
                    // slop, so the bubble keeps following the finger.
                    if (dragging || abs(dx) > touchSlop || abs(dy) > touchSlop) {
                        dragging = true
                        // The stored place is the start plus the finger offset and is not clamped.
                        // Example: start 880 and a move of +300 store 1180, while place still
                        // draws the bubble at 880.
                        ECFloatingHelper.globalFloatingX = startX + dx
                        ECFloatingHelper.globalFloatingY = startY + dy
                        place()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (dragging) {
                        // Snaps to the side edge nearer the bubble's centre.
                        ECFloatingHelper.isMagLeft = bubble.x + bubble.width / 2f < width / 2f
                        // Example: panel 1080, bubble 200 at x 500. The centre 600 is not below
                        // 540, so the bubble snaps right to X 880. Y comes from the already
                        // clamped bubble.y, so the stored Y is in range after a drag.
                        ECFloatingHelper.globalFloatingX = if (ECFloatingHelper.isMagLeft) 0f else (width - bubble.width).toFloat()
                        ECFloatingHelper.globalFloatingY = bubble.y
                        place()
                    } else {
                        // This listener consumes every event, so the view's own click handling
                        // never runs; performClick fires the click listener for a tap.
                        v.performClick()
                    }
                }
            }
            // Consuming ACTION_DOWN is what makes the following move and up events reach this
            // listener.
            return true
        }
    }
}
