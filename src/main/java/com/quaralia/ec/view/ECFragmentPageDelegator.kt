/*
 * Pushes title, background colour, back style and page style onto an ECWebFragment's toolbar. A
 * URL's query config is recorded on the view model as forceUrlConfig, so a later window config
 * does not override its title. Page style 1 reuses the window-config path to drop the extra left
 * button, 2 hides the toolbar, and 3 swaps the title for a search bar.
 */
package com.quaralia.ec.view

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.quaralia.ec.R
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.ui.widget.search.ECToolbarSearchView

/**
 * Applies an applet's window settings and a page's style to the page's toolbar.
 * Page styles: "1" single back button, "2" no toolbar, "3" search bar.
 */
object ECFragmentPageDelegator {

    /**
     * @return whether the URL forced any setting
     */
    fun updatePageByUrlConfigBean(fragment: ECWebFragment, config: ECWebViewModel.ECUrlConfigBean): Boolean {
        config.title?.let { fragment.toolbarHelper.setTitle(it) }
        config.pageStyle?.let { updatePageStyle(fragment, it) }
        return config.title != null || config.pageStyle != null
    }

    fun updateByConfigSettings(fragment: ECWebFragment, window: ECConfigBean.WindowBean?) {
        window ?: return
        // A title forced by the URL wins: the window's title is used only when forceUrlConfig has
        // none.
        if (!window.navigationBarTitleText.isNullOrEmpty() && fragment.viewModel.forceUrlConfig?.title.isNullOrEmpty()) {
            fragment.toolbarHelper.setTitle(window.navigationBarTitleText)
        }
        // Color.parseColor throws on a malformed colour string; runCatching then leaves the
        // toolbar colour unchanged.
        window.navigationBarBackgroundColor?.let { color -> runCatching { fragment.toolbarHelper.setBackgroundColor(Color.parseColor(color)) } }
        if (window.navigationBarBackStyle == "backsingle") {
            fragment.toolbarBinding.leftContainer.findViewById<View>(R.id.toolbar_left_b)?.let { fragment.toolbarBinding.leftContainer.removeView(it) }
        }
    }

    fun updatePageStyle(fragment: ECWebFragment, pageStyle: String) {
        when (pageStyle) {
            "1" -> updateByConfigSettings(fragment, ECConfigBean.WindowBean(navigationBarBackStyle = "backsingle"))
            "2" -> fragment.rootBinding.flToolbar.visibility = View.GONE
            "3" -> updateSearchBarByPageStyle(fragment)
        }
    }

    /**
     * Puts a search bar in the toolbar's centre in place of the title (once).
     */
    fun updateSearchBarByPageStyle(fragment: ECWebFragment) {
        // A non-null searchView means the bar is already in place; without this check a second
        // call would add a second bar.
        if (fragment.searchView != null) return
        fragment.searchView = ECToolbarSearchView(fragment.requireContext()).apply { id = R.id.toolbar_center_extra }
        fragment.toolbarHelper.removeExtraTitle()
        fragment.toolbarBinding.toolbarTitle.visibility = View.GONE
        fragment.toolbarBinding.toolbarCenterContainer.addView(fragment.searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
