/*
 * Hosts one web page in the card's content area in one of two ways. addEJSContent creates an
 * EJSWebView directly, and addEpth5EJSContent adds an applet fragment into the container through
 * the given FragmentManager. The url is remembered so that refreshData can reload either kind: the
 * WebView loads it again, and the fragment path swaps in a new fragment.
 */
package com.quaralia.ejs.view.cardview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.card.CardView;
import com.quaralia.workplatform.util.WplOpenUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * A card showing a web page in its content, heightPx high: an EJS page in an EJSWebView (its links load through
 * it, so the app may take them over; a page asking for the position shows the locating banner until the location
 * permission is answered), or an EP H5 applet in the container.
 */
public class WebCardView extends CardView {
    protected final FrameLayout webContainer;
    private FragmentManager fragmentManager;
    private String pageUrl;
    private EJSWebView webView;

    public WebCardView(Context context) {
        super(context);
        webContainer = new FrameLayout(context);
        webContainer.setId(View.generateViewId());
        // The layout params set here are the ones setWebHeight later edits. They exist from
        // construction on, before any content is added.
        getContentView().addView(webContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addEJSContent(FragmentManager fragmentManager, EJSBean ejsBean, int heightPx) {
        pageUrl = ejsBean.pageUrl;
        setWebHeight(heightPx);
        webView = new EJSWebView(getContext());
        if (!TextUtils.isEmpty(ejsBean.customUserAgent)) {
            // The extra agent is appended to the WebView's default string, separated by a space,
            // rather than replacing it.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + ejsBean.customUserAgent);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every link is loaded again in this same WebView, and returning true stops the
                // default handling, so navigation stays inside the card.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                webView.showLocationIcon();
                // This cast requires the card's context to be an Activity. Fine and coarse
                // location are requested together and answered with one combined result.
                new RxPermissions((Activity) getContext())
                        .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(granted -> {
                            webView.hideLocationIcon();
                            // The last argument, false, means the answer is not retained, so the
                            // page's next position request prompts again.
                            callback.invoke(origin, granted, false);
                        }, e -> {
                            webView.hideLocationIcon();
                            // If the permission request fails, access is denied, so the page still
                            // gets an answer and the banner is hidden.
                            callback.invoke(origin, false, false);
                        });
            }
        });
        webContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(pageUrl);
    }

    public void addEpth5EJSContent(FragmentManager fragmentManager, EJSBean ejsBean, int heightPx) {
        this.fragmentManager = fragmentManager;
        this.pageUrl = ejsBean.pageUrl;
        setWebHeight(heightPx);
        // The fragment is added under the container's generated id, so it shows inside this card.
        // On this path webView stays null.
        fragmentManager.beginTransaction().add(webContainer.getId(), newFragment()).commit();
    }

    /**
     * Loads the page again; false when there is no page yet.
     */
    public boolean refreshData() {
        // An existing WebView is reloaded first. Otherwise the fragment path is used, and with
        // neither set there is nothing to reload.
        if (webView != null) {
            webView.loadUrl(pageUrl);
            return true;
        }
        if (fragmentManager == null) {
            return false;
        }
        // An applet is reloaded by replacing its fragment with a new one built from the same url.
        fragmentManager.beginTransaction().replace(webContainer.getId(), newFragment()).commit();
        return true;
    }

    protected void setWebHeight(int heightPx) {
        // Edits the params set in the constructor; requestLayout applies the new height.
        webContainer.getLayoutParams().height = heightPx;
        webContainer.requestLayout();
    }

    private Fragment newFragment() {
        return WplOpenUtil.INSTANCE.getAppletFragment(pageUrl, "");
    }
}
