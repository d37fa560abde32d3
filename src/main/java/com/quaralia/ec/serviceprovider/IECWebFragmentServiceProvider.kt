/*
 * Lets the app supply its own WebViewClient and WebChromeClient subclasses, adjust the given
 * WebSettings in place, and observe a page's lifecycle; the provide calls that return a value may
 * return null.
 */
package com.quaralia.ec.serviceprovider

import android.webkit.WebSettings
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.ecservice.base.IECServiceProvider
import com.quaralia.ec.ui.widget.ECWebChromeClient
import com.quaralia.ec.ui.widget.ECWebViewClient
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

/**
 * The app's clients, settings and lifecycle hook of web pages.
 */
interface IECWebFragmentServiceProvider : IECServiceProvider {
    /**
     * The fragment comes as a WeakReference, so a client held by the WebView does not keep the
     * fragment alive; ECWebChromeClient checks get() before each use.
     */
    fun provideWebViewClient(webFragmentRef: WeakReference<ECWebFragment>): ECWebViewClient?

    fun provideWebChromeClient(webFragmentRef: WeakReference<ECWebFragment>): ECWebChromeClient?

    fun provideWebViewCustomSettings(settings: WebSettings)

    fun provideLifecycleEventObserver(owner: LifecycleOwner): LifecycleEventObserver?
}
