/*
 * Places views into a toolbar's left and right containers by slot id, and also sets the title, the
 * background and the divider. Each container's children keep a fixed slot order whatever order
 * they are added in. Every add goes through addToSlot, which replaces any view already holding
 * that id.
 */
package com.quaralia.ec.view.toolbar

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quaralia.base.mvvm.databinding.BaseToolbarBinding
import com.quaralia.base.mvvm.domain.FragmentSettingsBean
import com.quaralia.ec.R

/**
 * Fills a page's toolbar: title and the left/right slots a, b, c (one view per slot id).
 */
class ECToolbarHelper(val toolbarBinding: BaseToolbarBinding, val pageSettingsBean: FragmentSettingsBean) {

    private val leftSlots = listOf(R.id.toolbar_left_a, R.id.toolbar_left_b, R.id.toolbar_left_c)
    /**
     * The right list runs c, b, a, so slot a becomes the last child of the right container, while
     * it is the first child of the left one.
     */
    private val rightSlots = listOf(R.id.toolbar_right_c, R.id.toolbar_right_b, R.id.toolbar_right_a)

    fun setTitle(title: String?): View = toolbarBinding.toolbarTitle.apply {
        text = title
        visibility = View.VISIBLE
    }

    fun addLeftView(view: View, id: Int, params: LinearLayout.LayoutParams? = null): View = addToSlot(toolbarBinding.leftContainer, leftSlots, view, id, params)

    fun addRightView(view: View, id: Int, params: LinearLayout.LayoutParams? = null): View = addToSlot(toolbarBinding.rightContainer, rightSlots, view, id, params)

    /**
     * Removes what replaced the title in the centre (tabs, search bar).
     */
    fun removeExtraTitle() {
        toolbarBinding.toolbarCenterContainer.findViewById<View>(R.id.toolbar_center_extra)?.let { toolbarBinding.toolbarCenterContainer.removeView(it) }
        toolbarBinding.toolbarTitle.visibility = View.VISIBLE
    }

    fun setBackgroundColor(color: Int) = toolbarBinding.root.setBackgroundColor(color)

    fun enableDivider(enable: Boolean) {
        toolbarBinding.toolbarDivider.visibility = if (enable) View.VISIBLE else View.GONE
    }

    private fun addToSlot(container: ViewGroup, slots: List<Int>, view: View, id: Int, params: LinearLayout.LayoutParams?): View {
        // Removing the view that already holds this id keeps one view per slot. The new view then
        // takes over the id.
        container.findViewById<View>(id)?.let { container.removeView(it) }
        view.id = id
        // The insert position is the number of children whose slot ranks before the new one. For
        // example, with left slots a and c filled, adding b counts a (0 < 1) but not c (2 < 1), so
        // b goes to index 1. A child whose id is in no slot has rank -1 and always counts as
        // before.
        val index = (0 until container.childCount).count { slots.indexOf(container.getChildAt(it).id) < slots.indexOf(id) }
        // Without params, the view is as wide as its content and as tall as the container.
        container.addView(view, index, params ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return view
    }
}
