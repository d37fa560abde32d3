/*
 * Keeps its own list of visited URLs alongside the WebView's back-forward list and uses it to
 * choose the buttons on the left of the hosting ECWebFragment's toolbar. shouldOverrideUrlLoading
 * and doUpdateVisitedHistory feed historyUrls through addHistoryUrl, then call
 * updateToolbarByHistory. The currentIsBackward and currentIsReload flags are set elsewhere and
 * are consumed by the next doUpdateVisitedHistory. Load and HTTP errors of the shown page are
 * posted to the fragment's view model, and the weakly held fragment may be gone at any call.
 */
package com.quaralia.ec.ui.widget

import android.os.Build
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.ec.ECHelper
import com.quaralia.ec.R
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.util.ECWebErrorConverter
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

open class ECWebViewClient(private val fragmentRef: WeakReference<ECWebFragment>) : WebViewClient() {

    /**
     * Duplicate-free list in visit order; empty URLs, about:blank and URLs containing
     * ";jsessionid=" are never added.
     */
    var historyUrls: ArrayList<String> = arrayListOf()
    /**
     * Reset at the end of every doUpdateVisitedHistory call, so it affects exactly one history
     * update.
     */
    var currentIsBackward = false
    var currentIsReload = false

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()
        if (url.isNotEmpty() && url != "about:blank" && historyUrls.lastOrNull() != url) {
            addHistoryUrl(url)
            updateToolbarByHistory(fragmentRef.get(), view, url)
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        val fragment = fragmentRef.get()
        if (!url.isNullOrEmpty() && url != "about:blank") {
            // A reload restarts tracking: the WebView history and the list are wiped and reseeded
            // with the reloaded URL.
            if (currentIsReload) {
                view?.clearHistory()
                historyUrls.clear()
                addHistoryUrl(url)
                currentIsReload = false
            } else if (historyUrls.contains(url) || currentIsBackward) {
                if (currentIsBackward) {
                    historyUrls.removeLastOrNull()
                }
            } else {
                // A new URL is recorded when the list is empty or the WebView can go back; a null
                // view also passes, since the test is != false.
                if (historyUrls.isEmpty() || view?.canGoBack() != false) {
                    addHistoryUrl(url)
                }
            }
            updateToolbarByHistory(fragment, view, url)
        }
        // If going back lands on about:blank with no earlier page left, the fragment's webBack
        // handles the step.
        if (url == view?.url && url == "about:blank" && view?.canGoBack() != true && currentIsBackward && fragment != null) {
            fragment.webBack()
        }
        currentIsBackward = false
    }

    /**
     * 根据历史记录更新工具栏
     */
    fun updateToolbarByHistory(fragment: ECWebFragment?, view: WebView?, url: String?) {
        // These are the views present before this call; a view added below is only seen as leftB
        // on the next call.
        val leftA = fragment?.toolbarBinding?.leftContainer?.findViewById<View>(R.id.toolbar_left_a)
        val leftB = fragment?.toolbarBinding?.leftContainer?.findViewById<View>(R.id.toolbar_left_b)
        val inApplet = fragment?.activity is ECWebActivity

        if (inApplet && fragment != null && fragment.tag != "1"
            && ECHelper.isApplet(fragment)) {// 当前访问的是小程序
            if (leftB != null) {
                // An existing auxiliary view only has its close action rebound, so it rewinds this
                // WebView to its first entry and clears both histories.
                if (leftB is ECPrimeAuxiliaryView) {
                    leftB.setOnRightListener {
                        while (view?.canGoBack() == true) {
                            view.goBack()
                        }
                        view?.clearHistory()
                        historyUrls.clear()
                        updateToolbarByHistory(fragment, view, view?.url)
                    }
                }
            } else {
                var isIgnoreLeft = false
                // Each page whose path matches the URL by suffix or as "path?" sets isIgnoreLeft,
                // and the last match decides. A "backsingle" style at page or window level
                // suppresses the close button.
                fragment.viewModel.appletConfigLiveData.value?.pages?.forEach {
                    if (!it.path.isNullOrEmpty()) {
                        if (!url.isNullOrEmpty() && (url.endsWith(it.path ?: "") || url.contains("${it.path}?"))) {
                            isIgnoreLeft = it.window?.navigationBarBackStyle == "backsingle"
                        }
                    }
                }
                if (!isIgnoreLeft) {
                    if (fragment.viewModel.appletConfigLiveData.value?.window?.navigationBarBackStyle != "backsingle") {
                        fragment.toolbarHelper.addLeftView(ECPrimeAuxiliaryView(fragment.context, backIcon = false, closeIcon = true, homeIcon = false).apply {
                            setOnLeftListener {
                                fragment.webBack()
                            }
                            setOnRightListener {
                                while (view?.canGoBack() == true) {
                                    view.goBack()
                                }
                                view?.clearHistory()
                                historyUrls.clear()
                                updateToolbarByHistory(fragment, view, view?.url)
                            }
                        }, R.id.toolbar_left_b)
                    }
                }
            }
        } else {
            // Outside the applet branch, the button is added only when no left view exists, the
            // page is not blank, more than one URL is recorded and ECHelper treats the fragment as
            // an applet.
            if (leftA == null && leftB == null && view?.url != "about:blank" && historyUrls.size > 1 && ECHelper.isApplet(fragment) && fragment != null) {// 当前处于小程序/小应用启动器
                fragment.toolbarHelper?.addLeftView(ECPrimeAuxiliaryView(fragment.context, backIcon = false, closeIcon = true, homeIcon = false).apply {
                    setOnLeftListener {
                        fragment.webBack()
                    }
                    setOnRightListener {
                        while (true) {
                            if (view?.canGoBack() == true) {
                                view.goBack()
                            } else {
                                break
                            }
                        }
                        view?.clearHistory()
                        historyUrls.clear()
                        // This refresh uses the URL captured when the button was created, not the
                        // WebView's current one.
                        updateToolbarByHistory(fragment, view, url)
                    }
                }, R.id.toolbar_left_b)
            }
            if (leftB != null) {// 移除上一次的返回按钮
                // With tag "1" and nothing to go back to, the earlier button is removed. Otherwise
                // an auxiliary button causes the current URL to be dropped from the list.
                if (view?.canGoBack() == false && fragment?.tag == "1") {
                    fragment?.toolbarBinding?.leftContainer?.removeView(leftB)
                } else {
                    if (leftB is ECPrimeAuxiliaryView && historyUrls.contains(url)) {
                        historyUrls.remove(url)// 移除刚刚加入的这个Url
                    }
                }
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Only failures of the page currently shown are reported, and
        // WebResourceError.getErrorCode needs API 23, hence the M check. postValue hands both
        // values to the main thread.
        if (view?.url == request?.url?.toString() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null) {
            fragmentRef.get()?.viewModel?.viewStateLiveData?.postValue(ViewState.UNKNOWN_ERROR)
            fragmentRef.get()?.viewModel?.errorLiveData?.postValue(Exception(ECWebErrorConverter.convertErrorDescription(error.errorCode)))
        } else {
            super.onReceivedError(view, request, error)
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // HTTP errors follow the same rule; other requests fall through to the default handling.
        if (view?.url == request?.url?.toString() && errorResponse != null) {
            fragmentRef.get()?.viewModel?.viewStateLiveData?.postValue(ViewState.UNKNOWN_ERROR)
            fragmentRef.get()?.viewModel?.errorLiveData?.postValue(Exception(ECWebErrorConverter.convertWebHttpErrorDescription(errorResponse.statusCode)))
        } else {
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    private fun addHistoryUrl(url: String) {
        if (url.isNotEmpty() && url != "about:blank") {
            if (url.contains(";jsessionid=")) {
                return
            }
            if (!historyUrls.contains(url)) {
                historyUrls.add(url)
            }
        }
    }
}
