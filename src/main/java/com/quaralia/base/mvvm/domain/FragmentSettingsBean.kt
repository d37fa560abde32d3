package com.quaralia.base.mvvm.domain

/**
 * Page settings of a [com.quaralia.base.mvvm.view.BaseMvvmFragment].
 * @param showEmptyView the state container has an empty view
 * @param showLazyLoadingView the loading view shows until a lazily loaded page loads its data
 * @param isEnableToolbarModule the toolbar is shown
 * @param isImmersiveStatusBar the page draws under a transparent status bar
 */
data class FragmentSettingsBean(
    val showEmptyView: Boolean = false,
    val showLazyLoadingView: Boolean = false,
    val isEnableToolbarModule: Boolean = true,
    val isImmersiveStatusBar: Boolean = false,
) {
    /**
     * The page sets the host activity's status bar (false when it is only a tab of another page).
     */
    var overrideActivityStatusBar: Boolean = true
}
