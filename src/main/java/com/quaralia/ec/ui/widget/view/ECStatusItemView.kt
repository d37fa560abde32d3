/*
 * Lays out a title that takes the free width (weight 1) and a right-aligned text whose content
 * depends on rightStyle. Style 1 fixes the right text to an arrow and makes setRightTitle a no-op;
 * any other style lets setRightTitle set it. So set the style before the title.
 */
package com.quaralia.ec.ui.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A settings row: a title and, on the right, a text (style 2) or an arrow (style 1).
 */
class ECStatusItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val mainTitle = TextView(context)
    private val rightTitle = TextView(context).apply { gravity = Gravity.END }
    private var rightStyle = 2

    init {
        setPadding(0, 24, 0, 24)
        addView(mainTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMainTitle(title: String) {
        mainTitle.text = title
    }

    fun setRightStyle(style: Int) {
        rightStyle = style
        // Switching back from style 1 to another style leaves the arrow in place until
        // setRightTitle is called.
        if (style == 1) rightTitle.text = ">"
    }

    fun setRightTitle(title: String?) {
        if (rightStyle != 1) rightTitle.text = title
    }
}
