/*
 * A toolbar text button with centred 16sp text and 12dp side padding, whose colour follows whether
 * it takes clicks.
 */
package com.quaralia.workplatform.widget.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.quaralia.app.R

/**
 * A text button of the toolbar; greyed while it takes no clicks.
 */
class WplTBTextView(context: Context) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // 12dp converted to pixels for the screen, for example 24 px at xhdpi (density 2).
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        setPadding(padding, 0, padding, 0)
        // Runs the override below so that the first colour matches the current clickable state.
        setClickable(isClickable)
    }

    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        setTextColor(ContextCompat.getColor(context, if (clickable) R.color.wpl_tb_text_enabled else R.color.wpl_tb_text_disabled))
    }
}
