/*
 * Hosts a Weex-rendered card in a FrameLayout and copies an outer LifecycleOwner's events into its
 * own LifecycleRegistry and into the current WXSDKInstance. launch takes an appId from the page
 * URL, runs ECWeexCardLauncher, posts progress, errors, card detail and config to SingleLiveData
 * fields, and then renders the URL the launcher returns. By default each renderByUrl tears down
 * and rebuilds the SDK instance, its render listener and the "ejs" message module, so the shown
 * view, messageCenter and callEvent all follow the newest instance. bindWith must run before
 * getLifecycle, lifecycleScope or launch, because getLifecycle force-unwraps mLifecycle.
 */
package com.quaralia.ec.weex

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.IECApplet
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletEventApi
import com.quaralia.ec.core.launcher.ECWeexCardLauncher
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.network.domain.ECAppletCardDetailEntity
import com.quaralia.platform.log.LogCreator
import com.google.gson.JsonObject
import com.taobao.weex.IWXRenderListener
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.common.CustomTypeModuleFactory
import com.taobao.weex.common.WXRenderStrategy
import java.lang.ref.WeakReference
import timber.log.Timber
import android.view.ViewOutlineProvider

class ECWeexCardView : FrameLayout, LifecycleOwner, IECApplet {
    /**
     * Stays null until bindWith creates it, with the outer owner as its provider.
     */
    private var mLifecycle: LifecycleRegistry? = null
    /**
     * Held weakly so that the card does not keep the outer owner alive.
     */
    private var outerLifecycleRef: WeakReference<LifecycleOwner>? = null
    /**
     * Makes bindWith register its observers once; a later call with a different owner is ignored.
     */
    private var isBoundWithLifecycle = false
    private var appId: String? = null
    /**
     * Replaced by hotReloadWeexInstance and set to null by destroyWeexInstance, so every use goes
     * through a null-safe call.
     */
    internal var sdkInstance: WXSDKInstance? = null
    private var renderListener: IWXRenderListener? = null
    /**
     * Assigned only when Weex builds the "ejs" module through instanceFactory.
     */
    var messageCenter: ECWeexMessageModule? = null
    var instanceFactory: CustomTypeModuleFactory<ECWeexMessageModule>? = null

    private var launchStartTime = -1L
    /**
     * Set at the start of renderByUrl and read by the debug render-duration label.
     */
    private var renderStartTime = -1L

    constructor(context: Context) : super(context) {
        sdkInstance = WXSDKInstance(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        sdkInstance = WXSDKInstance(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        sdkInstance = WXSDKInstance(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        sdkInstance = WXSDKInstance(context)
    }

    /**
     * Binds straight away, so getLifecycle and launch can be used after this constructor.
     */
    constructor(context: Context, lifecycleOwner: LifecycleOwner) : super(context) {
        sdkInstance = WXSDKInstance(context)
        bindWith(lifecycleOwner)
    }

    /**
     * Throws NullPointerException until bindWith has run.
     */
    override fun getLifecycle(): LifecycleRegistry = mLifecycle!!

    fun bindWith(outerLifecycleOwner: LifecycleOwner) {
        if (isBoundWithLifecycle) {
            return
        }
        isBoundWithLifecycle = true
        if (mLifecycle == null) {
            mLifecycle = LifecycleRegistry(outerLifecycleOwner)
            outerLifecycleRef = WeakReference(outerLifecycleOwner)
        }

        // LifecycleRegistry replays past events to a new observer, so binding to an owner that has
        // already started delivers ON_CREATE and ON_START at once and brings both the registry and
        // sdkInstance up to date.
        outerLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event -> // 使外层生命周期事件传递给 ECWeexCardView lifecycle
            mLifecycle?.handleLifecycleEvent(event)

            when (event) {
                Lifecycle.Event.ON_CREATE -> sdkInstance?.onActivityCreate()
                Lifecycle.Event.ON_START -> sdkInstance?.onActivityStart()
                Lifecycle.Event.ON_RESUME -> sdkInstance?.onActivityResume()
                Lifecycle.Event.ON_PAUSE -> sdkInstance?.onActivityPause()
                Lifecycle.Event.ON_STOP -> sdkInstance?.onActivityStop()
                // After this, sdkInstance is null, so any later events reach no Weex instance.
                Lifecycle.Event.ON_DESTROY -> {
                    sdkInstance?.onActivityDestroy()

                    // 摧毁自身 AppApi 对象
                    destroyWeexInstance()
                }
                else -> {
                }
            }
        })

        // The tag reads appId when each event arrives, so events logged before launch carry an
        // empty suffix.
        getLifecycle().addObserver(LifecycleEventObserver { owner, event ->
            Timber.tag(TAG_LIFECYCLE + "_weex_" + (appId ?: "")).i(LogCreator.create(event.name))
        })
    }

    fun getOuterLifecycleOwner() = outerLifecycleRef?.get()

    /**
     * Does nothing if a listener already exists; unregisterRenderListener clears it so the next
     * instance gets a new one.
     */
    fun registerRenderListener() {
        if (renderListener != null) {
            return
        }
        renderListener = object : IWXRenderListener {
            override fun onViewCreated(instance: WXSDKInstance?, view: View?) {
                // Clears the previous render's root view, including any debug duration label,
                // before attaching the new one.
                removeAllViews()
                if (view != null) {
                    addView(view)
                }
            }

            override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
                // The label measures from renderStartTime, which is taken before the hot reload,
                // so the time to rebuild the instance is included.
                if (EpointUtil.getDebug()) {
                    val renderDuration = System.currentTimeMillis() - renderStartTime
                    addView(TextView(context).apply {
                        text = EpointUtil.getApplication().getString(R.string.ec_render_duration, renderDuration)
                        textSize = 10f
                        setTextColor(Color.RED)
                        gravity = Gravity.END
                    })
                }
            }

            override fun onRefreshSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
            }

            // errCode is dropped, and msg may be null, giving an Exception with no message.
            override fun onException(instance: WXSDKInstance?, errCode: String?, msg: String?) {
                errorLiveData.postValue(Exception(msg))
            }

        }
        sdkInstance?.registerRenderListener(renderListener)
    }

    fun unregisterRenderListener() {
        renderListener = null
        sdkInstance?.registerRenderListener(null)
    }

    fun launch(pageUrl: String?) {
        launchStartTime = System.currentTimeMillis()
        // A null or empty URL returns before appId is set, and nothing is posted to any LiveData.
        if (pageUrl.isNullOrEmpty()) {
            return
        }
        val host = Uri.parse(pageUrl).host
        appId = host ?: pageUrl

        ECWeexCardLauncher(lifecycleScope, appId!!).downloadListener {
            // Download maps 0–100 onto 0–99, and the unzip step below maps onto 99–100; for
            // example, a download at 50 posts 49.5 and an unzip at 50 posts 99.5.
            val percent = it.percent / 100 * 99
            progressPercentLiveData.postValue(percent)
        }.unzipListener {
            val percent = it.percent / 100 + 99
            progressPercentLiveData.postValue(percent)
        }.errorListener {
            errorLiveData.postValue(Exception(it.message))
        }.appletCardDetailListener {
            appletCardDetailLiveData.postValue(it)
        }.configListener {
            appletConfigLiveData.postValue(it)
        }.cardLaunch { url ->
            Timber.tag(TAG_WEEX_LAUNCHER).v(LogCreator.create(url))
            // Uses the default needHotReload = true, so a fresh SDK instance is built for the
            // launched card.
            renderByUrl(url = url)
        }
    }

    /**
     * 让当前 weex 页面进入热更新状态
     */
    fun hotReloadWeexInstance() {
        // 1、摧毁旧有的 weex 管理对象
        destroyWeexInstance()

        // 2、重建 weex 管理对象
        sdkInstance = WXSDKInstance(context)

        // 3、注册 UI 监听
        registerRenderListener()

        // 4、注册 模块 管理对象
        instanceFactory =
            object : CustomTypeModuleFactory<ECWeexMessageModule>(ECWeexMessageModule::class.java, sdkInstance?.mInstanceId) {
                // Weex calls this when it creates the module; keeping the result in messageCenter
                // is what lets callEvent reach it, and binding it to this view ties it to the
                // card's lifecycle.
                override fun buildInstance(): ECWeexMessageModule {
                    messageCenter = super.buildInstance()
                    messageCenter?.bindLifecycle(this@ECWeexCardView)
                    return messageCenter!!
                }
            }
        // The module is registered under the global name "ejs"; the factory is scoped by the new
        // instance's id, which destroyWeexInstance uses to unregister it.
        WXSDKEngine.registerModule("ejs", instanceFactory, false)
    }

    /**
     * 摧毁当前 weex 页面 管理对象
     */
    fun destroyWeexInstance() {
        // The module and listener are released, and the module unregistered with the old
        // instance's id, before that instance is destroyed and dropped.
        messageCenter?.destroy()
        unregisterRenderListener()
        WXSDKEngine.unregisterModule("ejs", sdkInstance?.instanceId, false)
        sdkInstance?.destroy()
        sdkInstance = null
    }

    fun renderByUrl(
        pageName: String? = null,
        url: String,
        options: MutableMap<String, Any?>? = null,
        jsonInitData: String? = null,
        flag: WXRenderStrategy = WXRenderStrategy.APPEND_ASYNC,
        needHotReload: Boolean = true
    ) {
        renderStartTime = System.currentTimeMillis()
        if (needHotReload) {
            hotReloadWeexInstance()
        }

        if (url.contains(".js?")) {
            runCatching {
                val uri = Uri.parse(url)
                // extraParams is a single shared map that is cleared on each render, so it holds
                // only the latest query.
                extraParams.clear()
                uri.queryParameterNames.forEach { name ->
                    extraParams[name] = uri.getQueryParameter(name) ?: ""
                }
                val loadUrl = url.substringBefore("?")
                // A map supplied by the caller is changed in place to receive "extra_params".
                val loadOptions = if (options == null) {
                    mutableMapOf()
                } else {
                    options
                }

                loadOptions["extra_params"] = extraParams
                Timber.tag(TAG_LOADING_URL.withTagSuffix()).i(LogCreator.create(loadUrl))
                Timber.tag((TAG_LOADING_URL + "_Extra").withTagSuffix()).i(LogCreator.create(loadOptions))

                sdkInstance?.renderByUrl(pageName, loadUrl, loadOptions, jsonInitData, flag)
            }.onFailure {
                it.printStackTrace()
                // 解析失败时按原始地址渲染
                sdkInstance?.renderByUrl(pageName, url, options, jsonInitData, flag)
            }
        } else {
            Timber.tag(TAG_LOADING_URL.withTagSuffix()).i(LogCreator.create(url))
            Timber.tag((TAG_LOADING_URL + "_Extra").withTagSuffix()).i(LogCreator.create(options))
            sdkInstance?.renderByUrl(pageName, url, options, jsonInitData, flag)
        }
    }

    fun setCornerRadius(radius: Float) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline uses the view's size each time it is computed, so the rounded clip
                // follows resizes with a fixed radius.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }

    /**
     * 以下为外部开放的 API 封装
     */

    fun callEvent(eventKey: String, extraData: JsonObject? = null) {
        // Does nothing until Weex has built the module, and again after destroyWeexInstance has
        // run.
        messageCenter?.apiWrapperPackage?.api<ECAppletEventApi>("event")?.callEvent(eventKey, extraData)
    }

    fun render(template: String) {
        // Renders into the current instance without a hot reload, and does nothing once the
        // instance has been destroyed.
        sdkInstance?.render(template)
    }

    fun setAppId(appId: String?) {
        // Changes the log-tag suffix and provideAppId, and is overwritten by the next launch with
        // a non-empty URL.
        this.appId = appId
    }

    /**
     * 以下为被代理对象
     */
    val progressPercentLiveData = SingleLiveData<Float>()
    val appletCardDetailLiveData = SingleLiveData<ECAppletCardDetailEntity>()
    val appletConfigLiveData = SingleLiveData<ECConfigBean>()
    val errorLiveData = SingleLiveData<Exception>()
    val extraParams = LinkedHashMap<String, String>()

    /**
     * 以下为 IECApplet 接口实现
     */
    override fun provideAppId(): String? {
        return appId
    }

    // 日志标签追加 weex 与 appId 后缀
    private fun String.withTagSuffix(): String {
        // With appId "abc", "EC_LoadingUrl" becomes "EC_LoadingUrl_weex_abc"; with no appId it
        // becomes "EC_LoadingUrl_weex".
        return if (appId.isNullOrEmpty()) this + "_weex" else this + "_weex_" + appId
    }

    companion object {
        private const val TAG_LIFECYCLE = "EC_Lifecycle"
        private const val TAG_LOADING_URL = "EC_LoadingUrl"
        private const val TAG_WEEX_LAUNCHER = "EC_WeexLauncher"
    }
}
