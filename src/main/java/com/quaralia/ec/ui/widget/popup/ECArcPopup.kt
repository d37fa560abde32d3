/*
 * Builds a focusable PopupWindow whose content is a vertical RecyclerView on a white background,
 * and shows it as a drop-down below the anchor at the chosen offsets. The Builder collects the
 * offsets and adapter, build() wires the list and window together once, and show() and dismiss()
 * act on that one window.
 */
package com.quaralia.ec.ui.widget.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A menu popup under an anchor view.
 */
class ECArcPopup private constructor(private val anchor: View, private val window: PopupWindow, private val xOff: Int, private val yOff: Int) {

    fun show() = window.showAsDropDown(anchor, xOff, yOff)

    fun dismiss() = window.dismiss()

    class Builder(private val context: Context, private val anchor: View) {
        private var adapter: RecyclerView.Adapter<*>? = null
        private var xOff = 0
        private var yOff = 0

        fun withMenuList(xOff: Int, yOff: Int, adapter: RecyclerView.Adapter<*>): Builder = apply {
            this.xOff = xOff
            this.yOff = yOff
            this.adapter = adapter
        }

        // Without withMenuList the adapter stays null and both offsets stay 0, so the popup shows
        // an empty white list right at the anchor's bottom edge.
        fun build(): ECArcPopup {
            val list = RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@Builder.adapter
                setBackgroundColor(Color.WHITE)
            }
            // WRAP_CONTENT in both directions sizes the popup to the list; focusable true together
            // with isOutsideTouchable lets a tap outside the popup close it.
            val window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                setBackgroundDrawable(ColorDrawable(Color.WHITE))
                isOutsideTouchable = true
            }
            return ECArcPopup(anchor, window, xOff, yOff)
        }
    }
}
