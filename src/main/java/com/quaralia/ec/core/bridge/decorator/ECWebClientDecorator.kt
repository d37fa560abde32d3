/*
 * Forwards the WebView's navigation, loading and error callbacks to an outer client that
 * setOuterClient can replace at any time. When no outer client is set, each callback runs the
 * platform default.
 */
package com.quaralia.ec.core.bridge.decorator

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The WebView's client: passes every callback to the outer client when one is set.
 */
class ECWebClientDecorator : WebViewClient() {

    private var outerClient: WebViewClient? = null

    fun setOuterClient(client: WebViewClient?) {
        outerClient = client
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        outerClient?.shouldOverrideUrlLoading(view, request) ?: super.shouldOverrideUrlLoading(view, request)

    /**
     * A null returned by the outer client also triggers the elvis, so super runs too; by default
     * it returns null, and the WebView loads the request itself.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        outerClient?.shouldInterceptRequest(view, request) ?: super.shouldInterceptRequest(view, request)

    /**
     * The outer client's Unit result is non-null, so super runs only when no outer client is set.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        outerClient?.onPageStarted(view, url, favicon) ?: super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        outerClient?.onPageFinished(view, url) ?: super.onPageFinished(view, url)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        outerClient?.doUpdateVisitedHistory(view, url, isReload) ?: super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        outerClient?.onReceivedError(view, request, error) ?: super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        outerClient?.onReceivedHttpError(view, request, errorResponse) ?: super.onReceivedHttpError(view, request, errorResponse)
    }
}
