package com.quaralia.ejs.service;

import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.platform.service.providers.base.IProvider;

/**
 * Lets the app take over the pages an EJS WebView is asked to load.
 */
public interface IEjsWebViewServiceProvider extends IProvider {
    /**
     * @return true when the app handled the URL and the WebView is not to load it
     */
    boolean interceptLoadUrl(EJSWebView webView, String url);
}
