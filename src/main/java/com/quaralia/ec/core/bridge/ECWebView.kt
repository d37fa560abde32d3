/*
 * Hosts H5 and mini-program pages and routes their JavaScript bridge calls to native API wrappers.
 * Construction fixes the web settings and installs decorator clients, so client setters called
 * later only hand an outer client to those decorators. Call bindLifecycle before
 * bindApiWrapperPackage: the bridge object gets its visit and authority helpers only when an owner
 * is already bound, and replies reach the page only through that owner's lifecycle scope. A
 * message goes from call through the optional visit check, then the authority check (skipped for
 * local H5), then doCall, which invokes the wrapper and sends results back as evaluated script.
 * recycle drops the bridge object, its helpers, the owner and the refresh listener.
 */
package com.quaralia.ec.core.bridge

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.IECApplet
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.decorator.ECChromeClientDecorator
import com.quaralia.ec.core.bridge.decorator.ECWebClientDecorator
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.core.bridge.helpers.ECCallbackGenerator
import com.quaralia.ec.core.bridge.helpers.ECModelConverter
import com.quaralia.ec.ecapi.annotation.IECLifecycleWrapper
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider
import com.quaralia.ec.util.ECAuthorityCheckHelper
import com.quaralia.ec.util.ECVisitCheckHelper
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.platform.log.LogCreator

import java.net.URLDecoder

import kotlinx.coroutines.launch

import timber.log.Timber

open class ECWebView : WebView {

    /**
     * 生命周期持有者，通常为 Activity 或 Fragment.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * chromeClient 装饰.
     */
    private val chromeClientDecorator: ECChromeClientDecorator by lazy {
        // Built on first access, which happens in initView while the view is being constructed.
        ECChromeClientDecorator()
    }

    /**
     * ECWebClient 装饰.
     */
    private val webClientDecorator: ECWebClientDecorator = ECWebClientDecorator()

    /**
     * Receives clampedY on every over-scroll and false on every touch-down; cleared by recycle.
     */
    var refreshStateListener: ((Boolean) -> Unit)? = null

    var startX:Int = 0
    var startY:Int = 0

    /**
     * Every constructor runs initView, so each way of creating the view gets the same settings and
     * decorators.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView()
    }

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun initView() {
        settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = false
            useWideViewPort = true
            loadWithOverviewMode = true //是否使用预览模式加载界面
            builtInZoomControls = false; //		设置是否使用内置的缩放机制
            allowContentAccess = true //是否可访问Content Provider的资源
            // 小程序页面经 file url 加载（需 allowFileAccess），但不让其脚本读取其他本地文件或任意源
            allowFileAccessFromFileURLs = false //是否允许通过file url加载的HTML文件（及该文件同目录及子目录下），访问其他的和file相关的文件协议
            // File access stays on so pages can load from file URLs; the two FromFileURLs flags
            // keep their scripts from reading other files or origins.
            allowFileAccess = true //是否可访问本地文件
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            allowUniversalAccessFromFileURLs = false
        }
        // Third-party cookies are accepted for this view only; the CookieManager instance itself
        // is shared.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        // Compatibility mode lets the platform load some insecure subresources on secure pages
        // instead of blocking all of them.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        settings.blockNetworkImage = false

        // super is called because the overrides below only store an outer client; calling them
        // here would never install the decorators themselves.
        super.setWebChromeClient(chromeClientDecorator)
        super.setWebViewClient(webClientDecorator)

        // Downloads are not handled in the view; the URL is handed to whatever activity can view
        // it.
        setDownloadListener { downloadUrl, _, _, _, _ ->

            try {
                val uri = Uri.parse(downloadUrl)
                if (uri.isHierarchical) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // Failures here, for example no activity able to handle the URI, are caught
                    // below and only printed.
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Swapping the outer client keeps the decorator in place, so bridge handling survives callers
     * setting their own client.
     */
    override fun setWebChromeClient(client: WebChromeClient?) {
        chromeClientDecorator.setOuterClient(client)
    }

    override fun setWebViewClient(client: WebViewClient) {
        webClientDecorator.setOuterClient(client)
    }

    /**
     * 将WebView与一个生命周期关联，一般是所处的Activity或Fragment.
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        // The base marker is appended on each call without a presence check.
        settings.run{
            userAgentString =
                this.userAgentString + "Epoint/ECode_2.0.3-sp11"
        }

        if (lifecycleOwner is IECApplet) {
            var appId = lifecycleOwner.provideAppId()
            if (appId.isNullOrEmpty().not()) {
                // The mini-program marker is added only when the owner supplies a non-empty appId
                // and the agent string does not already contain it, so rebinding does not
                // duplicate it.
                if (this.settings.userAgentString.contains(" EpointMiniH5/M7_2.0.3-sp11".trim()).not()) {
                    settings.run {
                        userAgentString = this.userAgentString + " EpointMiniH5/M7_2.0.3-sp11"
                    }
                }
            }
        }

        // Stored last; bindApiWrapperPackage and jsCallback both read it, so it must be set before
        // either is used.
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * 绑定 API 包装集，并初始化 JS 接口.
     */
    fun bindApiWrapperPackage(wrapperPackage: ECApiWrapperPackage?) {
        // A fresh bridge object replaces any previous one, so an earlier loadLocal flag or helper
        // is lost; call setIsLoadingLocal after this.
        chromeClientDecorator.javascriptInterface = InnerJavascriptInterface()
        chromeClientDecorator.javascriptInterface?.apiWrapperPackage = wrapperPackage
        chromeClientDecorator.javascriptInterface?.callback = jsCallback
        // Without an owner both helpers stay null, and call then reaches doCall with no visit or
        // authority check.
        if (null != lifecycleOwner) {
            chromeClientDecorator.javascriptInterface?.visitCheckHelper =
                ECVisitCheckHelper(lifecycleOwner!!)
            chromeClientDecorator.javascriptInterface?.authorityCheckHelper =
                ECAuthorityCheckHelper(lifecycleOwner!!)
        }
        if (lifecycleOwner is IECApplet) {
            var appId = (lifecycleOwner as IECApplet).provideAppId()
            if (!appId.isNullOrEmpty()) {
                chromeClientDecorator.javascriptInterface?.innerAppId = appId
                // Returning here leaves innerPageUrl empty, so log tags use the mini-program
                // suffix.
                return
            }
        }
        if (lifecycleOwner is ECWebFragment) {
            // A null pageUrl becomes "", giving tags like "EC_Js_h5_".
            chromeClientDecorator.javascriptInterface?.innerPageUrl = (lifecycleOwner as ECWebFragment).pageUrl?:""
        }
    }

    /**
     * 回收.
     */
    fun recycle() {
        // Helpers are cleared on the old bridge object before it is released, so any remaining
        // reference to it runs without them.
        chromeClientDecorator.javascriptInterface?.visitCheckHelper = null
        chromeClientDecorator.javascriptInterface?.authorityCheckHelper = null
        chromeClientDecorator.javascriptInterface = null
        lifecycleOwner = null
        refreshStateListener = null
    }

    /**
     * 设置是否正在加载本地 H5，为 true 时跳过接口权限检查.
     */
    fun setIsLoadingLocal(isLoadingLocal: Boolean) {
        // Has no effect until bindApiWrapperPackage has created the bridge object.
        chromeClientDecorator.javascriptInterface?.loadLocal = isLoadingLocal
    }

    /**
     * 手动分发窗口可见性变化.
     */
    fun setWindowVisibilityChanged(visibility: Int) {
        // Lets outside code push a visibility value straight to WebView's own handler.
        super.onWindowVisibilityChanged(visibility)
    }

    inner class InnerJavascriptInterface {

        /**
         * API 包装集.
         */
        var apiWrapperPackage: ECApiWrapperPackage? = null

        /**
         * 用于判断API是否可访问.
         */
        var visitCheckHelper: ECVisitCheckHelper? = null

        /**
         * 用于判断接口权限.
         */
        var authorityCheckHelper: ECAuthorityCheckHelper? = null

        /**
         * 接口权限检查服务.
         */
        private val authProvider =
            ECServiceLoader.getNullable(IECAuthorityServiceProvider::class.java)

        /**
         * 是否正在加载本地 H5.
         */
        var loadLocal = false

        /**
         * Js 回调.
         */
        var callback: ((json: String) -> Unit)? = null

        /**
         * 当是小程序时，需要传入小程序的 appId.
         */
        var innerAppId: String = ""

        /**
         * 普通的H5页面需要指定 pageUrl.
         */
        var innerPageUrl: String = ""

        /**
         * H5 调用 Native 的入口.
         */
        @JavascriptInterface
        fun call(message: String): String {
            // The decoded text is used only for logging; the converter below gets the raw message.
            var decodedMsg: String
            try {
                decodedMsg = URLDecoder.decode(message, "utf-8")
            } catch (e: Exception) {
                // Malformed input, such as a lone "%", makes decoding throw, and the raw message
                // is logged instead.
                decodedMsg = message
            }

            Timber.tag(withTagSuffix("EC_JsRequest"))
                .i(
                    LogCreator.create(
                        decodedMsg
                    )
                )
            // 将Js请求转换为[ECJsRequest]
            val jsRequest = ECModelConverter.convertRequest(message)
            Timber.tag(withTagSuffix("EC_JsRequest"))
                .d(LogCreator.create(jsRequest))
            // With a helper, callAfterVisitCheck runs only through its success lambda; the JS
            // callback is handed over as well.
            when (visitCheckHelper) {
                null -> {
                    callAfterVisitCheck(jsRequest)
                }
                else -> {
                    visitCheckHelper?.checkVisit(apiWrapperPackage, jsRequest,
                        {
                            callAfterVisitCheck(jsRequest)
                        }, callback
                    )
                }
            }
            // Always empty: results reach the page asynchronously through callback, not through
            // this return value.
            return ""
        }

        /**
         * H5 到 Native 访问检查完成后执行，增加权限检查.
         */
        private fun callAfterVisitCheck(jsRequest: ECJsRequest) {

            when {
                // Local H5 skips the authority check entirely.
                loadLocal -> {
                    doCall(jsRequest)
                }
                else -> {
                    // When the helper is null this branch yields null and the elvis below calls
                    // doCall directly; otherwise doCall is passed to the helper as its success
                    // action.
                    when (authorityCheckHelper) {
                        null -> {
                            null
                        }
                        else -> {
                            authorityCheckHelper?.dispatchAuthorities(
                                jsRequest,
                                {
                                    doCall(jsRequest)
                                },
                                callback
                            )
                        }
                    } ?: run {
                        doCall(jsRequest)
                    }
                }
            }
        }

        private fun doCall(jsRequest: ECJsRequest?) {

            // A missing package or an unknown apiName both yield null and fall into the error
            // branch below.
            val api: IECLifecycleWrapper<LifecycleOwner>? = apiWrapperPackage?.provideApiWrapper(jsRequest?.apiName)
            api?.let {
                // 存在Api
                Timber.tag(withTagSuffix("EC_Js")).v(
                    LogCreator.create(
                        it.javaClass.simpleName + " invoking"
                    )
                )
                // 构造额外回调集合
                val extraCallbacks = HashMap<String, Any>()
                // Each extra port becomes a named callback; an entry "onProgress" to "p2" sends
                // its results tagged with port "p2" and the request's iframePort.
                jsRequest?.extraCallbackPorts?.entries?.forEach { entry: MutableMap.MutableEntry<String, String> ->
                    extraCallbacks[entry.key] = { result: String ->
                        callback?.invoke(
                            ECModelConverter.concatResponse(entry.value, result, jsRequest?.iframePort)
                        )
                    }
                }

                // Results are dropped when the request has no port, since there is nothing to
                // address them to.
                val portCallback = { result: String ->
                    jsRequest?.port?.let { port ->
                        callback?.invoke(
                            ECModelConverter.concatResponse(port, result, jsRequest.iframePort)
                        )
                    }
                }

                api.invoke(
                    jsRequest?.port,
                    jsRequest?.methodName,
                    jsRequest?.params, portCallback, extraCallbacks
                )
            } ?: run {
                // 不存在Api.返回错误
                if (jsRequest?.port.isNullOrEmpty()) {
                    // Without a port no reply can be routed, so the missing API is only logged.
                    Timber.tag("EC").w(
                        LogCreator.create(
                            EpointUtil.getApplication()
                                .getString(R.string.ec_error_empty_port) + ": $jsRequest"
                        )
                    )
                } else {
                    // The failure is wrapped like a normal response so the page receives it on the
                    // port it was waiting on.
                    val error =
                        ECModelConverter.concatResponse(
                            jsRequest?.port!!,
                            ECCallbackGenerator.applyFail(
                                EpointUtil.getApplication()
                                    .getString(R.string.ec_error_api_not_bound) + " : $jsRequest"
                            ),
                            jsRequest?.iframePort
                        )
                    callback?.invoke(error)
                }
            }
        }

        /**
         * 为EC专用JS打印日志的tag加上对应的小程序或H5页面的标志.
         */
        private fun withTagSuffix(tag: String): String {
            // innerAppId "a1" gives "EC_Js_mp_a1"; with no appId and pageUrl "p.html" it gives
            // "EC_Js_h5_p.html".
            return if (innerAppId.isNotEmpty()) {
                "${tag}_mp_$innerAppId"
            } else {
                "${tag}_h5_$innerPageUrl"
            }
        }
    }

    /**
     * Launching on the owner's lifecycleScope moves evaluateJavascript onto the main thread,
     * because bridge calls arrive on a background thread; with no owner bound the reply is
     * discarded.
     */
    private val jsCallback: (json: String) -> Unit = {
        lifecycleOwner?.lifecycleScope?.launch {
            evaluateJavascript(it, null)
        }
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        // clampedY is true when vertical scrolling has hit the top or bottom edge.
        refreshStateListener?.invoke(clampedY)
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            // Each new touch-down resets the listener to false before the gesture can report an
            // edge again.
            refreshStateListener?.invoke(false)
        }
        return super.onTouchEvent(event)
    }

    companion object {
        const val LOG_REQUEST = 0
        const val LOG_RESPONSE = 1
    }
}
