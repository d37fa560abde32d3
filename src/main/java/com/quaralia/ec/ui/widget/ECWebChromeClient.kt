package com.quaralia.ec.ui.widget

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

/**
 * Feeds the page's load progress to the fragment and, while allowed, its HTML title to the toolbar.
 */
open class ECWebChromeClient(private val fragmentRef: WeakReference<ECWebFragment>) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        val fragment = fragmentRef.get() ?: return
        fragment.viewModel.progressPercentLiveData.postValue(newProgress.toFloat())
        fragment.toolbarProgress?.progress = newProgress
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        val fragment = fragmentRef.get() ?: return
        if (fragment.allowLoadTitleFromHtmlTag && !title.isNullOrEmpty() && view?.url?.contains(title) != true
            && fragment.viewModel.forceUrlConfig?.title.isNullOrEmpty()) {
            fragment.toolbarHelper.setTitle(title)
        }
    }

    /**
     * Ends the progress shown for the page.
     */
    open fun cleanAnimation() {
        fragmentRef.get()?.toolbarProgress?.progress = 0
    }
}
