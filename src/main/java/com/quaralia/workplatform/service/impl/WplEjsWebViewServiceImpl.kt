package com.quaralia.workplatform.service.impl

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ejs.epth5.bean.Epth5UriBean
import com.quaralia.ejs.service.IEjsWebViewServiceProvider
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.workplatform.util.WplOpenUtil

/**
 * What an EJS WebView (the home tab's EJS web cards) is asked to load: an applet uri ("h5://{appid}/…", which no
 * WebView can load) opens that applet in the container; anything else the WebView loads itself.
 */
class WplEjsWebViewServiceImpl : IEjsWebViewServiceProvider {
    override fun interceptLoadUrl(webView: EJSWebView, url: String): Boolean {
        val owner = webView.context as? LifecycleOwner
        if (Epth5UriBean.parse(url) == null || owner == null) return false
        WplOpenUtil.openApplet(owner, url)
        return true
    }
}
