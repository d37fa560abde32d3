package com.quaralia.ec.ui.widget.multistate

/**
 * A page's loading view: the applet's name, icon and download progress.
 */
interface IECLoadingLayout {
    fun startLoading()
    fun stopLoading()
    fun updateLoadingDesc(desc: String?)
    fun updateCurrentIcon(icon: String?)

    /**
     * @param progress 0 to 100
     */
    fun updateLoadingProgress(progress: Float)
}
