/*
 * Configures a WebView subclass for hosted pages. Each constructor looks up an optional
 * IEjsWebViewServiceProvider and then applies settingWebView to the WebSettings. loadUrl lets that
 * provider take a URL before the WebView loads it. dispatchTouchEvent keeps horizontal drags
 * inside this view instead of a scrolling parent. showLocationIcon and hideLocationIcon add and
 * remove a single banner child, tracked by locationIconView.
 */
package com.quaralia.ejs.view.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaralia.core.util.EpointUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.service.IEjsWebViewServiceProvider;
import com.quaralia.platform.service.EpointServiceLoader;

public class EJSWebView extends WebView {

	/**
	 * Null when no provider is registered; loadUrl then passes every URL straight to WebView.
	 */
	private final IEjsWebViewServiceProvider webViewService;

	public EJSWebView(Context context) {
		super(context, null);
		webViewService = EpointServiceLoader.getNullable(IEjsWebViewServiceProvider.class);
		settingWebView();
	}

	public String appid;

	public EJSWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webViewService = EpointServiceLoader.getNullable(IEjsWebViewServiceProvider.class);
		settingWebView();
	}

	public EJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		webViewService = EpointServiceLoader.getNullable(IEjsWebViewServiceProvider.class);
		settingWebView();
	}

	/**
	 * Field initializers run after the super constructor returns and before the rest of each
	 * constructor body, so settings is already set when settingWebView reads it.
	 */
	WebSettings settings = getSettings();

	/**
	 * Appends a marker to the platform user agent rather than replacing it, so page scripts can
	 * detect this container while the standard agent text stays intact.
	 */
	public void settingWebView() {
		String ua = settings.getUserAgentString();
		settings.setUserAgentString(ua + " EpointEJS/M7_4.2.2-sp10-SNAPSHOT");
		//支持js
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		//页面支持缩放
		settings.setBuiltInZoomControls(true);
		//关闭图片加载
		settings.setBlockNetworkImage(true);
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		settings.setSavePassword(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// 启用可以本地打开，但本地文件页面不得访问其他文件或来源
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
		}
		// Autoplay without a user gesture is allowed unless the ejs_auto_mediaplay string resource
		// is exactly "0".
		if (!TextUtils.equals(EpointUtil.getApplication().getString(R.string.ejs_auto_mediaplay), "0")) {
			// 允许媒体自动播放
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
	}

	/**
	 * Touch-down position, kept between events so ACTION_MOVE can measure the drag from it;
	 * coordinates are truncated to int.
	 */
	int startX;
	int startY;

	@Override
	public void loadUrl(String url) {
		if (webViewService != null && webViewService.interceptLoadUrl(this, url)) {
			return;
		}
		super.loadUrl(url);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = (int) ev.getX();
				startY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaX = (int) (ev.getX() - startX);
				int deltaY = (int) (ev.getY() - startY);
				// Example: a down at (100,100) followed by a move to (130,110) gives deltaX 30 >
				// deltaY 10, so ancestors are asked not to intercept and the horizontal gesture
				// stays here. A mostly vertical drag leaves interception to the parent.
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					requestDisallowInterceptTouchEvent(true);
				}
				break;
			// A cancelled gesture hands interception back to the ancestors.
			case MotionEvent.ACTION_CANCEL:
				requestDisallowInterceptTouchEvent(false);
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Non-null exactly while the banner is attached, which makes showLocationIcon add it at most
	 * once.
	 */
	private TextView locationIconView = null;

	public void showLocationIcon() {
		if (locationIconView != null)
			return;
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setText("当前正在定位中...");
		textView.setTextSize(DensityUtil.dip2px(getContext(), 5));
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_3362ff));
		Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.epth5_nav_right_view_alpha);
		textView.startAnimation(loadAnimation);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 55));
		addView(textView);
		locationIconView = textView;
	}

	/**
	 * Clearing the field lets a later showLocationIcon add a fresh banner.
	 */
	public void hideLocationIcon() {
		if (locationIconView == null)
			return;
		locationIconView.clearAnimation();
		removeView(locationIconView);
		locationIconView = null;
	}
}
