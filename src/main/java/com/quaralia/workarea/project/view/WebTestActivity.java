/*
 * Signature test page that loads a web page in a WebView and exposes this activity to its
 * JavaScript as "signet". Through it the page can dispatch signing calls to the BJCA signature
 * API, read the user's info or one field of it, and start a QR scan. Each bridge method answers
 * asynchronously by running javascript:callbackName(value) on the UI thread, with the value
 * JSON-quoted into a string literal. The start URL and every later navigation are limited to the
 * configured test page's scheme, host and port.
 */
package com.quaralia.workarea.project.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.mobile.android.synergysignature.api.BJCASynergySignatureApi;
import cn.org.bjca.signet.mobile.android.synergysignature.callback.DispatchResultCallBack;

import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.scan.CaptureHelper;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workarea.R;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * 签名测试页面
 *
 */
public class WebTestActivity extends FrmBaseActivity {

    private WebView webView;

    /**
     * Both values are read when the activity instance is created and passed unchanged to every
     * signetDispatch call.
     */
    private String appId = LocalKVUtil.INSTANCE.getConfigValue("ejs_yzappid");
    private String serverUrl = LocalKVUtil.INSTANCE.getConfigValue("ejs_yzserverUrl");

    /**
     * The provider is resolved once when the class loads and is shared by all instances.
     */
    private static final ICommonInfoProvider sCommonInfoProvider = EpointServiceLoader.get(ICommonInfoProvider.class);

    public String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_webtest);
        url = getIntent().getStringExtra("url");
        // The signet interface is only for pages of the configured test page's origin.
        String pageUrl = LocalKVUtil.INSTANCE.getConfigValue("ejs_qzmodel_url");
        // The same host without an explicit port does not match a configured URL that states one,
        // because getPort returns -1 for an absent port; the configured page is loaded instead.
        if (TextUtils.isEmpty(url) || !sameOrigin(url, pageUrl)) {
            url = pageUrl;
        }

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "signet");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the navigation, so links to another origin do nothing,
                // while same-origin links load in this WebView.
                return !sameOrigin(request.getUrl().toString(), url);
            }
        });
        webView.getSettings().setAppCacheEnabled(false);
        webView.loadUrl(url);
    }

    private static boolean sameOrigin(String a, String b) {
        // A null b is treated as an empty string, and a URL without a scheme never matches
        // anything.
        Uri ua = Uri.parse(a), ub = Uri.parse(b == null ? "" : b);
        return ua.getScheme() != null && TextUtils.equals(ua.getScheme(), ub.getScheme())
                && TextUtils.equals(ua.getHost(), ub.getHost()) && ua.getPort() == ub.getPort();
    }

    //页面中的back事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and only leaves the activity when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void transmit(String method, String param, final String callbackName) {
        // The page names both the method and its parameter, and the result goes back through the
        // callback name the page supplied.
        BJCASynergySignatureApi.signetDispatch(this, serverUrl, appId, method, param, new DispatchResultCallBack() {
            @Override
            public void onResult(final String result) {
                System.out.println("--" + method + ": " + result);
                // The WebView must be touched on the UI thread, so the result is posted there
                // before calling back into the page.
                WebTestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSONObject.quote escapes the result into a JavaScript string literal, so
                        // quotes or newlines in it cannot break the call; a null result becomes
                        // the text "null".
                        WebTestActivity.this.webView.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(String.valueOf(result)) + ")");
                    }
                });

            }
        });
    }



    @JavascriptInterface
    public void getuserinfo(final String callbackName) {
        WebTestActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Three display and password-policy fields are removed from the returned object
                // before it is sent to the page.
                JSONObject userInfo = sCommonInfoProvider.getUserInfo();
                userInfo.remove("backgroundcolor");
                userInfo.remove("complexpassword");
                userInfo.remove("complexpasswordmsg");
                WebTestActivity.this.webView.loadUrl("javascript:" +
                        callbackName + "(" + JSONObject.quote(String.valueOf(userInfo)) + ")");
            }
        });

    }

    @JavascriptInterface
    public void getinfobytype(final String keyname, final String callbackName) {
        WebTestActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject userInfo = sCommonInfoProvider.getUserInfo();

                // optString returns an empty string for a missing key, so the page gets "" rather
                // than an error.
                WebTestActivity.this.webView.loadUrl("javascript:" +
                        callbackName + "(" + JSONObject.quote(userInfo.optString(keyname)) + ")");
            }
        });

    }


    @JavascriptInterface
    public void scan(final String callbackName) {
        WebTestActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The scan starts on the UI thread, and the scanned text is quoted the same way
                // and sent to the page when the callback fires.
                CaptureHelper.INSTANCE.startScan(false, null, new Function1<String, kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke(String s) {
                        WebTestActivity.this.webView.loadUrl("javascript:" +
                                callbackName + "(" + JSONObject.quote(String.valueOf(s)) + ")");
                        // Returning null satisfies the Kotlin Unit return type of this
                        // Java-implemented callback.
                        return null;
                    }
                });
            }
        });
    }
}
