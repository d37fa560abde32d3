package com.quaralia.ec.business.view

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.quaralia.ec.ui.widget.ECWebViewClient
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

/**
 * The app's web client: links of other schemes (tel:, mailto:, app schemes) open in the app that handles them.
 */
class ECBusinessWebViewClient(fragmentRef: WeakReference<ECWebFragment>) : ECWebViewClient(fragmentRef) {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url
        if (uri != null && uri.scheme !in setOf("http", "https", "file", "about", "data", "javascript")) {
            runCatching { view?.context?.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
