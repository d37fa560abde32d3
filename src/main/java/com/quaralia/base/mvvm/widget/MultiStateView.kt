/*
 * FrameLayout that shows one child per ViewState: the setter of currentViewState makes the state's
 * view visible and hides every other child.
 */
package com.quaralia.base.mvvm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.quaralia.base.mvvm.viewstate.ViewState

/**
 * Shows one view per [ViewState]: its first child is the content, the others are added by state.
 */
class MultiStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val stateViews = HashMap<ViewState, View>()

    var currentViewState: ViewState = ViewState.CONTENT
        set(value) {
            field = value
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // A state with no view hides every child.
                child.visibility = if (child == getViewByState(value)) View.VISIBLE else View.GONE
            }
        }

    fun addViewByState(state: ViewState, view: View) {
        stateViews.remove(state)?.let { removeView(it) }
        stateViews[state] = view
        addView(view)
        // Reassigning applies visibility again, so the new view stays hidden unless its state is
        // current.
        currentViewState = currentViewState
    }

    /**
     * CONTENT falls back to the first child.
     */
    fun getViewByState(state: ViewState): View? =
        if (state == ViewState.CONTENT) stateViews[state] ?: getChildAt(0) else stateViews[state]
}
