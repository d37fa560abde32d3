/*
 * Sits between the WebView and an optional outer chrome client. A prompt whose default value is
 * the bridge marker is treated as a bridge message. Its text goes to the JavaScript interface, and
 * the returned string becomes the prompt's answer, which the page gets synchronously as prompt's
 * return value. The other overridden callbacks go to the outer client, and fall back to the
 * platform default when none is set.
 */
package com.quaralia.ec.core.bridge.decorator

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.quaralia.ec.core.bridge.ECWebView

/**
 * The WebView's chrome client: carries the page's bridge messages to [javascriptInterface] and passes
 * everything else to the outer client. A page sends a message as prompt(message, "EpointJSBridge").
 */
class ECChromeClientDecorator : WebChromeClient() {

    /**
     * While this is null, bridge prompts are still consumed but answered with an empty string.
     */
    var javascriptInterface: ECWebView.InnerJavascriptInterface? = null

    private var outerClient: WebChromeClient? = null

    fun setOuterClient(client: WebChromeClient?) {
        outerClient = client
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        // Both checks must hold; a prompt with the marker but a null message falls through to the
        // outer client like an ordinary prompt.
        if (defaultValue == BRIDGE_PROMPT && message != null) {
            val answer = javascriptInterface?.call(message) ?: ""
            // Confirming the result releases the page's blocked prompt call, and returning true
            // keeps the WebView from showing a dialog.
            result?.confirm(answer)
            return true
        }
        return outerClient?.onJsPrompt(view, url, message, defaultValue, result) ?: super.onJsPrompt(view, url, message, defaultValue, result)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Progress, title and icon do nothing by default, so with no outer client these are
        // dropped.
        outerClient?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        outerClient?.onReceivedTitle(view, title)
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        outerClient?.onReceivedIcon(view, icon)
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        outerClient?.onJsAlert(view, url, message, result) ?: super.onJsAlert(view, url, message, result)

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        outerClient?.onJsConfirm(view, url, message, result) ?: super.onJsConfirm(view, url, message, result)

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean =
        outerClient?.onConsoleMessage(consoleMessage) ?: super.onConsoleMessage(consoleMessage)

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        // For these Unit callbacks the outer client's Unit result is non-null, so super runs only
        // when outerClient is null.
        outerClient?.onGeolocationPermissionsShowPrompt(origin, callback) ?: super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        outerClient?.onPermissionRequest(request) ?: super.onPermissionRequest(request)
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean =
        outerClient?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: super.onShowFileChooser(webView, filePathCallback, fileChooserParams)

    companion object {
        const val BRIDGE_PROMPT = "EpointJSBridge"
    }
}
