/*
 * Hosts a WebView page inside a fragment, either an applet known by an app id or a plain H5 URL.
 * beforeInit works out appId from the arguments and builds the JavaScript API package. initView
 * takes a WebView, either one parked in the floating pool or one from the shared ECWebPool, and
 * wires up its clients, the loading and error views and the toolbar buttons. initData then either
 * asks the view model to resolve the applet or loads the URL at once, and the view model's
 * LiveData streams drive the loading UI, page configs and the final loadUrl. Lifecycle callbacks
 * forward page events to the page through apiEventDelegator, and onDestroy either returns the
 * WebView to the shared pool or parks it in the floating pool.
 */
package com.quaralia.ec.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.quaralia.base.mvvm.domain.FragmentSettingsBean
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.base.mvvm.view.BaseMvvmFragment
import com.quaralia.base.mvvm.viewstate.RefreshState
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.RuntimeUtil
import com.quaralia.ec.ECHelper
import com.quaralia.ec.ECRouterHelper
import com.quaralia.ec.IECApplet
import com.quaralia.ec.R
import com.quaralia.ec.constants.ECAppletConstants
import com.quaralia.ec.core.bridge.ECApiWrapperPackage
import com.quaralia.ec.core.bridge.ECWebView
import com.quaralia.ec.core.initializer.ECWebPool
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.databinding.EcFragmentWebBinding
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.floating.ECFloatingHelper
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.IECApiServiceProvider
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider
import com.quaralia.ec.serviceprovider.IECMoreToolsServiceProvider
import com.quaralia.ec.serviceprovider.IECMultiStateServiceProvider
import com.quaralia.ec.serviceprovider.IECWebFragmentServiceProvider
import com.quaralia.ec.ui.widget.ECWebChromeClient
import com.quaralia.ec.ui.widget.ECWebViewClient
import com.quaralia.ec.ui.widget.dialog.factory.ECDialog
import com.quaralia.ec.ui.widget.dialog.factory.ECDialogFactory
import com.quaralia.ec.ui.widget.domain.ECToolDialogBean
import com.quaralia.ec.ui.widget.multistate.ECErrorLayout
import com.quaralia.ec.ui.widget.multistate.ECLoadingLayout
import com.quaralia.ec.ui.widget.multistate.IECErrorLayout
import com.quaralia.ec.ui.widget.multistate.IECLoadingLayout
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.ui.widget.search.ECToolbarSearchView
import com.quaralia.ec.ui.widget.toast.ECToastUtil
import com.quaralia.ec.view.about.ECAboutAppletFragment
import com.quaralia.ec.view.settings.ECSettingAppletFragment
import com.quaralia.ec.view.toolbar.ECToolbarHelper
import com.quaralia.platform.log.EpointLogger
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Implements IECApplet only through provideAppId. It is open, so subclasses can replace
 * initWrapperPackages, loadUrl, the more-tools dialogs and switchFloating.
 */
open class ECWebFragment : BaseMvvmFragment(), IECApplet {

    lateinit var binding: EcFragmentWebBinding

    val viewModel: ECWebViewModel by generateViewModel { ECWebViewModel() }

    /**
     * Built on first access. loadUrl restarts it only when the host is not ECWebActivity, but
     * onDestroy always cancels it, so a timer that was never used is created just to be cancelled.
     */
    val renderTimer: CountDownTimer by lazy { createRenderTimer(this) }

    /**
     * The five providers are looked up once, when the fragment is constructed. Each may be null,
     * so every use goes through a safe call and falls back to the built-in behaviour.
     */
    val fragmentServiceProvider: IECWebFragmentServiceProvider? =
        ECServiceLoader.getNullable(IECWebFragmentServiceProvider::class.java)

    val apiServiceProvider: IECApiServiceProvider? =
        ECServiceLoader.getNullable(IECApiServiceProvider::class.java)

    val authorityServiceProvider: IECAuthorityServiceProvider? =
        ECServiceLoader.getNullable(IECAuthorityServiceProvider::class.java)

    val moreToolsServiceProvider: IECMoreToolsServiceProvider? =
        ECServiceLoader.getNullable(IECMoreToolsServiceProvider::class.java)

    val multiStateServiceProvider: IECMultiStateServiceProvider? =
        ECServiceLoader.getNullable(IECMultiStateServiceProvider::class.java)

    /**
     * Null or empty means plain H5 mode. In that mode floating and restart are off, the back
     * button is added in initData and lifecycle and URL logs are tagged by pageUrl.
     */
    var appId: String? = null

    /**
     * Comes from the arguments with the first U+FEFF byte-order mark removed, so Uri parsing and
     * the prefix checks below see a clean scheme.
     */
    var pageUrl: String? = null

    var assetPath: String? = null

    var h5appguid: String? = null

    var containsForceUrlConfig = false

    data class ActivityResultEventBean(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent?
    )

    /**
     * Receives every onActivityResult as one bean, after apiEventDelegator has had it. The value
     * is assigned synchronously on the main thread.
     */
    var activityResultEventLiveData = SingleLiveData<ActivityResultEventBean>()

    /**
     * Reset to true on each loadUrl call.
     */
    var allowLoadTitleFromHtmlTag = true

    lateinit var webViewClient: ECWebViewClient

    lateinit var webChromeClient: ECWebChromeClient

    lateinit var wvContainer: ECWebView

    private val localUrlMatchRegex = Regex("h5://(.*?)\\.local.*")

    private val localUrlFindRegex = Regex("h5://(.*)\\.local")

    /**
     * Stays true until the first load. It lets initData and the appletResultLiveData observer skip
     * reloading a WebView taken from the floating pool that already shows the page.
     */
    private var isFirstLoad = true

    /**
     * Set only by the restart tool when the applet is in the floating pool. onDestroy then leaves
     * the WebView in that pool and clears the flag.
     */
    var callRestart = false

    var toolbarProgress: ProgressBar? = null

    lateinit var multiStateErrorLayout: IECErrorLayout

    lateinit var multiStateLoadingLayout: IECLoadingLayout

    var searchView: ECToolbarSearchView? = null

    /**
     * A true result from callEvent is treated as "the page handled it", and the caller then skips
     * its default action; this is how webBack and onFragmentBackPressed use it.
     */
    var apiEventDelegator: ECFragmentApiEventDelegator? = null

    var wrapperPackage: ECApiWrapperPackage? = null

    /**
     * Created in beforeInit. onDestroy and updateRemindState check isInitialized because they can
     * run on an instance that never reached beforeInit.
     */
    lateinit var remindDelegator: ECFragmentRemindDelegator

    override fun provideAppId(): String? {
        return appId
    }

    /**
     * The order matters: appId must be known before initWrapperPackages, because
     * provideExtraApiConfigs receives it. The fragment's own layout is inflated only after
     * super.beforeInit and placed into rootBinding.flContainer.
     */
    override fun beforeInit() {
        appId = arguments?.getString("appId")
        pageUrl = arguments?.getString("pageUrl")?.replaceFirst("\uFEFF", "")
        assetPath = arguments?.getString("assetPath")
        h5appguid = arguments?.getString("applicationguid")
        if (appId.isNullOrEmpty() && pageUrl?.startsWith("file://") == true && pageUrl?.startsWith("file://android_asset") != true && pageUrl?.endsWith(
                ".html?"
            ) != true
        ) {
            // If the folder constant is absent, substringAfter returns the whole URL and
            // substringBefore("/") yields "file:". That is the value reset to null further down.
            appId = pageUrl?.substringAfter(ECAppletConstants.Launcher.EC_APPLET_FOLDER)?.substringBefore("/")
        }
        if (appId.isNullOrEmpty()) {
            // 内部自定义协议
            if (!pageUrl.isNullOrEmpty()) {
                val uri = Uri.parse(pageUrl)
                if (uri.scheme == "h5") {
                    val host = uri.host
                    if (!host.isNullOrEmpty()) {
                        appId = host.substringBeforeLast(".")
                    }
                }
            }
        }
        if (appId == "file:") {
            appId = null
        }
        // Runs after appId is settled, so the API scope and the event delegator are built for the
        // final id.
        initWrapperPackages()
        remindDelegator = ECFragmentRemindDelegator(this)
        super.beforeInit()
        binding = EcFragmentWebBinding.inflate(LayoutInflater.from(context))
        rootBinding.flContainer.addView(binding.root)
    }

    override fun initView() {
        // A WebView parked in the floating pool is reused only when isFromFloating holds, meaning
        // the same appId and exactly the same pageUrl. Otherwise a fresh one comes from ECWebPool.
        wvContainer = (if (isFromFloating()) {
            ECFloatingHelper.floatingPool[appId]?.webView
        } else null) ?: ECWebPool.getWebView(requireContext())
        wvContainer.bindLifecycle(this)
        (wvContainer.parent as? ViewGroup)?.removeView(wvContainer)
        // The removeView just above is required because a reused WebView can still be attached to
        // its old parent, and addView throws for a view that already has a parent.
        binding.flContainer.addView(wvContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        fragmentServiceProvider?.provideWebViewCustomSettings(wvContainer.settings)
        // Pull-to-refresh reruns the whole initData flow and reports SUCCESS straight away,
        // without waiting for the page to finish loading.
        rootBinding.srlRefresh.setOnRefreshListener {
            initData()
            viewModel.refreshStateLiveData.postValue(RefreshState.SUCCESS)
        }
        initMultiStateView()
        // The client objects hold the fragment only through a WeakReference. A provider may supply
        // its own client, and the default is used when it returns null.
        webChromeClient = fragmentServiceProvider?.provideWebChromeClient(WeakReference(this)) ?: ECWebChromeClient(
            WeakReference(this)
        )
        wvContainer.webChromeClient = webChromeClient
        webViewClient = fragmentServiceProvider?.provideWebViewClient(WeakReference(this)) ?: ECWebViewClient(
            WeakReference(this)
        )
        wvContainer.webViewClient = webViewClient
        // When hideNbMore is true, both the applet capsule and the H5 back and more buttons are
        // left out.
        if (arguments?.getBoolean("hideNbMore") != true) {
            if (ECHelper.isApplet(this)) {
                // Tab pages ("istab" in the URL) get no capsule; an applet opened by app id alone
                // (null pageUrl) does.
                if (pageUrl?.contains("istab") != true) {
                    toolbarHelper.addRightView(
                        ECPrimeAuxiliaryView(
                            context, showMainIcon = false, showSubIcon = false, showMainWidth = false,
                        ).apply {
                            ivMain.setImageResource(R.drawable.ec_ic_h5_more_dark)
                            setOnLeftListener {
                                // The provider gets showAppletMoreTools as a callback. Any result
                                // other than true, including a missing provider, shows the default
                                // dialog.
                                if (moreToolsServiceProvider?.interceptAppletShowMoreTools(this@ECWebFragment) { showAppletMoreTools() } != true) {
                                    showAppletMoreTools()
                                }
                            }
                            setOnRightListener {
                                activity?.finish()
                            }
                        }, id = R.id.toolbar_right_a
                    )
                    moreToolsServiceProvider?.onAppletInitMoreTools(this)
                }
            } else {
                // Extracts the key for getH5Details. For example,
                // "...?showh5detailfromappkey=abc&x=1" splits to "abc". The contains check
                // guarantees that index 1 exists.
                if (pageUrl?.contains("showh5detailfromappkey") == true) {
                    viewModel.getH5Details(
                        pageUrl!!.split(
                            Regex("showh5detailfromappkey=")
                        ).toTypedArray()[1].split(
                            Regex("&")
                        ).toTypedArray()[0]
                    )
                }
                toolbarHelper.addLeftView(
                    ECPrimeAuxiliaryView(
                        context,
                        showMainIcon = false,
                        showSubIcon = true,
                        showMainWidth = true,
                    ).apply {
                        setOnLeftListener { webBack() }
                    }, id = R.id.toolbar_left_a)
                toolbarHelper.addRightView(
                    ECPrimeAuxiliaryView(
                        context, showMainIcon = false, showSubIcon = false, showMainWidth = true
                    ).apply {
                        ivMain.setImageResource(R.drawable.ec_ic_h5_more_dark)
                        setOnLeftListener {
                            // The provider receives a callback built for this fragment. If it does
                            // not return true, the built-in H5 dialog is shown.
                            if (moreToolsServiceProvider?.interceptH5ShowMoreTools(
                                    this@ECWebFragment,
                                    interceptH5ShowMoreToolsCallback(
                                        this@ECWebFragment
                                    )
                                ) != true
                            ) {
                                showH5MoreTools()
                            }
                        }
                    }, id = R.id.toolbar_right_a
                )
                moreToolsServiceProvider?.onH5InitMoreTools(this)
            }
        }
        // Connects the JavaScript bridge to the API package built in beforeInit; this may pass
        // null if initWrapperPackages was overridden.
        wvContainer.bindApiWrapperPackage(wrapperPackage)
        // An optional observer from the provider. Besides being registered, it is also sent
        // ON_CREATE directly.
        val lifecycleEventObserver = fragmentServiceProvider?.provideLifecycleEventObserver(owner = this)
        if (lifecycleEventObserver != null) {
            lifecycle.addObserver(lifecycleEventObserver)
            lifecycleEventObserver.onStateChanged(this, Lifecycle.Event.ON_CREATE)
        }
        // Logs every lifecycle event under a tag keyed by appId for applets, or by pageUrl plus
        // the _h5appguid_ suffix for H5 pages.
        lifecycle.addObserver(
            LifecycleEventObserver { source, event ->
                if (ECHelper.isApplet(this)) {
                    Timber.tag("EC_Lifecycle_mp_" + (appId ?: "")).i(EpointLogger.create(event.name))
                } else {
                    Timber.tag("EC_Lifecycle_h5_" + (pageUrl?.withH5AppguidSuffix() ?: "")).i(EpointLogger.create(event.name))
                }
            }
        )
    }

    private fun initMultiStateView() {
        // A custom layout is used only when the provider enables it for this pageUrl and actually
        // returns one. A null result falls back to the default layout.
        multiStateLoadingLayout = if (multiStateServiceProvider?.enableCustomLoadingLayout(pageUrl) == true) {
            multiStateServiceProvider.provideCustomLoadingLayout(requireContext())
                ?: ECLoadingLayout(requireContext())
        } else {
            ECLoadingLayout(requireContext())
        }
        val errorLayout = if (multiStateServiceProvider?.enableCustomErrorLayout(pageUrl) == true) {
            multiStateServiceProvider.provideCustomErrorLayout(requireContext())
                ?: ECErrorLayout(requireContext()).apply {
                    ivIcon.setImageResource(R.drawable.ec_logo_grey)
                }
        } else {
            ECErrorLayout(requireContext()).apply {
                ivIcon.setImageResource(R.drawable.ec_logo_grey)
            }
        }
        // Retry resets the progress to 0 and reruns initData, so the whole URL-resolution path
        // runs again.
        errorLayout.provideRetryListener {
            viewModel.progressPercentLiveData.postValue(0f)
            initData()
        }
        multiStateErrorLayout = errorLayout
        // The layouts are interfaces, and only those that are real Views can be placed in
        // multiStateView. A non-View implementation is still called for updates but is never
        // shown.
        if (multiStateErrorLayout is View) {
            (multiStateErrorLayout as View).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            rootBinding.multiStateView.addViewByState(ViewState.UNKNOWN_ERROR, multiStateErrorLayout as View)
        }
        if (multiStateLoadingLayout is View) {
            (multiStateLoadingLayout as View).layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            rootBinding.multiStateView.addViewByState(ViewState.LOADING, multiStateLoadingLayout as View)
        }
    }

    /**
     * Builds the set of JavaScript API namespaces the page may call, and lets the provider add
     * more for this appId. The same package is handed to the event delegator, so events and API
     * calls share one scope.
     */
    protected open fun initWrapperPackages() {
        apiEventDelegator = ECFragmentApiEventDelegator(this)
        val apiWrapperPackage =
            ECApiWrapperPackage(this).apply {
                initScope(
                    hashSetOf(
                        "event",
                        "device",
                        "io",
                        "miniH5",
                        "navigator",
                        "page",
                        "runtime",
                        "storage",
                        "ui",
                        "util",
                        "stream",
                        "audio"
                    ).apply {
                        apiServiceProvider?.provideExtraApiConfigs(appId, this@ECWebFragment)?.let {
                            addAll(it)
                        }
                    }
                )
            }
        wrapperPackage = apiWrapperPackage
        apiEventDelegator?.bindApis(apiWrapperPackage)
    }

    override fun initData() {
        // The callback's return value decides containsForceUrlConfig, which later gates
        // appletConfigLiveData window settings.
        viewModel.decodeUrlParams(pageUrl, arguments) {
            containsForceUrlConfig = ECFragmentPageDelegator.updatePageByUrlConfigBean(this, it)
        }
        if (assetPath.isNullOrEmpty() && pageUrl != null) {
            if (pageUrl?.matches(localUrlMatchRegex) == true) {
                //提取h5://后和.local前中间的文件名
                val matchResult = localUrlFindRegex.find(pageUrl!!)
                val value = matchResult?.groupValues
                if (!value.isNullOrEmpty()) {
                    assetPath =
                        "inner_ecode/" + value[0].replace("h5://", "").replace(".local", "")
                } else {
                    Timber.tag("EC").e(EpointLogger.create("with local but empty group values >> $pageUrl"))
                }
            }
        }
        wvContainer.setIsLoadingLocal(!assetPath.isNullOrEmpty())
        // With neither an id nor a URL there is nothing to resolve, so the empty state is shown
        // over a blank page and the rest of initData is skipped.
        if (appId.isNullOrEmpty() && pageUrl.isNullOrEmpty()) {
            Timber.tag("EC").w(EpointLogger.create("empty appId & url"))
            viewModel.viewStateLiveData.postValue(ViewState.EMPTY)
            loadUrl("about:blank")
            return
        }
        // On the first load from the floating pool, the WebView already shows the page. Instead of
        // loading, the state is restored: content view, configs, the detail entity and the title
        // saved by onDestroy.
        if (isFirstLoad && isFromFloating() && ECFloatingHelper.floatingPool[appId]?.webView != null) {
            isFirstLoad = false
            Timber.tag("EC_Launcher").v(EpointLogger.create("$appId >> 从浮窗加载"))
            viewModel.viewStateLiveData.postValue(ViewState.CONTENT)
            viewModel.updateConfigs(appId)
            ECFloatingHelper.floatingPool[appId]?.detailEntity?.let {
                viewModel.appletPortDetailLiveData.postValue(it)
            }
            ECFloatingHelper.floatingPool[appId]?.bundle?.getString("title")?.let {
                toolbarHelper.setTitle(it)
            }
        } else {
            if (pageUrl.isNullOrEmpty()) {
                viewModel.loadApplet(appId, pageUrl, assetPath)
            } else {
                val uri = Uri.parse(pageUrl)
                if (appId.isNullOrEmpty()) {
                    if (uri.scheme == "h5") {
                        val host = uri.host
                        if (!host.isNullOrEmpty()) {
                            viewModel.loadApplet(appId, pageUrl, assetPath)
                        } else {
                            loadUrl(pageUrl)
                            // toString lets both the string "1" and the number 1 select the
                            // single-back navigation style.
                            if (arguments?.get("pageStyle")?.toString() == "1") {
                                ECFragmentPageDelegator.updateByConfigSettings(
                                    this, ECConfigBean.WindowBean(
                                        navigationBarBackStyle = "backsingle"
                                    )
                                )
                            }
                            viewModel.viewStateLiveData.postValue(ViewState.CONTENT)
                        }
                    } else {
                        loadUrl(pageUrl)
                        if (arguments?.get("pageStyle")?.toString() == "1") {
                            ECFragmentPageDelegator.updateByConfigSettings(
                                this,
                                ECConfigBean.WindowBean(
                                    navigationBarBackStyle = "backsingle"
                                )
                            )
                        }
                        viewModel.viewStateLiveData.postValue(ViewState.CONTENT)
                    }
                } else {
                    viewModel.loadApplet(appId, pageUrl, assetPath)
                }

            }
        }
        // The name argument labels the loading view. It becomes the title only when the URL config
        // did not force a title.
        arguments?.getString("name")?.let {
            if (it.isNotEmpty()) {
                multiStateLoadingLayout.updateLoadingDesc(it)
                if (viewModel.forceUrlConfig?.title.isNullOrEmpty()) {
                    toolbarHelper.setTitle(it)
                }
            }
        }
        // The pageStyle argument applies only when the URL config left pageStyle empty. Its
        // presence alone sets containsForceUrlConfig, even for types other than String and Number,
        // which are otherwise ignored.
        if (viewModel.forceUrlConfig?.pageStyle.isNullOrEmpty()) {
            arguments?.apply {
                get("pageStyle")?.let {
                    containsForceUrlConfig = true
                    when (it) {
                        is String -> {
                            ECFragmentPageDelegator.updatePageStyle(this@ECWebFragment, it)
                        }

                        is Number -> {
                            ECFragmentPageDelegator.updatePageStyle(this@ECWebFragment, it.toString())
                        }
                    }
                }
            }
        }
        // H5 pages, meaning no appId, get a back button unless hideNbBack is true.
        if (appId.isNullOrEmpty() && arguments?.getBoolean("hideNbBack") != true) {
            toolbarHelper.addLeftView(
                ECPrimeAuxiliaryView(
                    context,
                    showMainIcon = false,
                    showSubIcon = true,
                    showMainWidth = true,
                ).apply {
                    setOnLeftListener { webBack() }
                }, id = R.id.toolbar_left_a)
        }
    }

    /**
     * Marks the step as backward for the client. Unless the call comes from the JavaScript API,
     * the page first gets OnClickNbBack with which "0" for home or "1", and if the page handles it
     * nothing else happens.
     */
    fun webBack(isHome: Boolean = false, popNumber: Int = 1, isFromApi: Boolean = false, resultData: String? = null) {
        webViewClient.currentIsBackward = true
        if (!isFromApi) {
            if (apiEventDelegator?.callEvent("OnClickNbBack", JsonObject().apply {
                addProperty("which", (if (isHome) "0" else "1"))
            }) == true) {
                return
            }
        }
        // Skips about:blank history entries, such as the one the reenter tool leaves, so that back
        // never lands on a blank page.
        while (this::wvContainer.isInitialized && wvContainer.canGoBack() && "about:blank" == wvContainer.url) {
            wvContainer.goBack()
        }
        // Goes back in WebView history while it is not at the first recorded URL. Each extra
        // popNumber recurses; for example, popNumber 3 with one history step is one goBack and
        // then pop(2) on the activity.
        if (this::wvContainer.isInitialized && wvContainer.canGoBack() && wvContainer.url != webViewClient.historyUrls.firstOrNull()) {
            wvContainer.goBack()
            if (popNumber > 1) {
                webBack(isHome, popNumber - 1, isFromApi, resultData)
            }
        } else {
            // ECWebActivity pops its own stack and wraps resultData as JSON. Any other host gets
            // RESULT_OK with a resultData extra and is finished.
            if (activity is ECWebActivity){
                (activity as ECWebActivity).pop(popNumber, resultData?.let {
                    JsonObject().apply {
                        addProperty("resultData", it)
                    }
                })
            } else {
                activity?.setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("resultData", resultData)
                })
                activity?.finish()
            }
        }
    }

    override fun observeData() {
        // The emitted URL is the resolved page to show. Every config page whose path ends the URL,
        // or appears before a "?", applies its window settings; for example, path "pages/home"
        // matches ".../pages/home?x=1".
        viewModel.appletResultLiveData.observe(this) { pageUrl ->
            val pageConfig = viewModel.appletConfigLiveData.value
            pageConfig?.pages?.forEach { pageBean ->
                if (!pageBean.path.isNullOrEmpty()) {
                    if (pageUrl.endsWith(pageBean.path!!) || pageUrl.contains(pageBean.path!! + "?")) {
                        ECFragmentPageDelegator.updateByConfigSettings(this, pageBean.window)
                    }
                }
            }

            // A floating WebView that already shows this exact URL is not reloaded on the first
            // emission. Every later emission loads the URL.
            if (isFirstLoad && isFromFloating() && pageUrl == wvContainer.url) {
                isFirstLoad = false
            } else {
                loadUrl(pageUrl)
            }
        }
        apiEventDelegator?.observeActorEvents()
    }

    override fun observeViewState() {
        super.observeViewState()
        // The loading animation runs only while the state is LOADING. Every other state stops it.
        viewModel.viewStateLiveData.observe(this) {
            if (it == ViewState.LOADING) {
                multiStateLoadingLayout.startLoading()
            } else {
                multiStateLoadingLayout.stopLoading()
            }
        }
        viewModel.errorLiveData.observe(this) {
            multiStateErrorLayout.updateDesc(it.message)
        }
        viewModel.appletPortDetailLiveData.observe(this) { detailEntity ->
            detailEntity.icon?.let {
                if (it.isNotEmpty()) {
                    multiStateLoadingLayout.updateCurrentIcon(detailEntity.icon)
                }
            }
            detailEntity.name?.let {
                if (it.isNotEmpty()) {
                    multiStateLoadingLayout.updateLoadingDesc(detailEntity.name)
                }
            }
        }
        viewModel.appletConfigLiveData.observe(this) {
            if (!containsForceUrlConfig || pageUrl?.startsWith("file://") == true) {
                ECFragmentPageDelegator.updateByConfigSettings(this, it.window)
            }
        }
        // Progress reaches the loading layout only while the state is LOADING. Later updates are
        // dropped.
        viewModel.progressPercentLiveData.observe(this) {
            if (viewModel.viewStateLiveData.value == ViewState.LOADING) {
                multiStateLoadingLayout.updateLoadingProgress(it)
            }
        }
    }

    override fun generateToolbar() {
        // Attaches the toolbar view first, then replaces toolbarHelper with the EC variant, which
        // the button setup in initView relies on.
        rootBinding.flToolbar.addView(toolbarBinding.root)
        toolbarHelper = ECToolbarHelper(toolbarBinding, pageSettingsBean)
    }

    /**
     * The lazy loading view is shown only under ECWebActivity, which is exactly when isLazyLoad
     * returns false.
     */
    override fun providePageSettings(): FragmentSettingsBean {
        return FragmentSettingsBean(
            showEmptyView = true,
            showLazyLoadingView = activity is ECWebActivity
        )
    }

    fun provideWrapperPackage(): ECApiWrapperPackage? {
        return wrapperPackage
    }

    /**
     * Media, location and the waiting dialog are stopped, and the page gets OnPageDestroy, before
     * the WebView is recycled or parked below.
     */
    override fun onDestroy() {
        if (this::remindDelegator.isInitialized) {
            remindDelegator.destroy()
        }
        renderTimer.cancel()
        apiEventDelegator?.uiApi?.waitingDialogRef?.get()?.dismiss()
        apiEventDelegator?.audioApi?.stopPlay(this, null, null)
        apiEventDelegator?.audioApi?.stopRecord(this, null, null)
        apiEventDelegator?.runtimeApi?.stopLocationUpdate(this, null, null)
        apiEventDelegator?.callEvent("OnPageDestroy")
        // A restart or a floating entry keeps this WebView in the floating pool, so it must not go
        // back to the shared pool here; callRestart is reset below for the next destroy.
        if (!callRestart && this::wvContainer.isInitialized) {
            wvContainer.recycle()
            if (!isFromFloating()) ECWebPool.recycleWebView(wvContainer)
        }
        // The bundle parked with the WebView is this fragment's own arguments, changed in place.
        // Name and icon prefer the loaded detail entity, and the toolbar title saved here is what
        // initData restores on the next floating open.
        if (!callRestart && isFromFloating()) {
            // Any other WebView the pool entry held goes back to ECWebPool, so each pool entry
            // keeps at most one.
            ECFloatingHelper.floatingPool[appId]?.webView?.takeIf { it != wvContainer }?.let { ECWebPool.recycleWebView(it) }
            ECFloatingHelper.floatingPool[appId]?.webView = wvContainer
            ECFloatingHelper.floatingPool[appId]?.bundle =
                arguments?.apply {
                    putString(
                        "name",
                        (viewModel.appletPortDetailLiveData.value?.name ?: arguments?.getString(
                            "name"
                        ))
                    )
                    putString(
                        "icon",
                        (viewModel.appletPortDetailLiveData.value?.icon ?: arguments?.getString(
                            "icon"
                        ))
                    )
                    toolbarBinding.toolbarTitle.text?.let {
                        putString("title", it.toString())
                    }
                }
        }
        callRestart = false
        // Each cleanup step is guarded, because onDestroy can run on a fragment whose initView or
        // initWrapperPackages never ran.
        if (this::webChromeClient.isInitialized) {
            webChromeClient.cleanAnimation()
        }
        wrapperPackage?.destroy()
        searchView?.destroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page is sent OnPageCreated and then OnPageInit, both after the base view setup.
        apiEventDelegator?.callEvent("OnPageCreated")
        apiEventDelegator?.callEvent("OnPageInit")
    }

    override fun onPause() {
        // The page event is sent before super, while the fragment is still resumed or started.
        apiEventDelegator?.callEvent("OnPagePause")
        super.onPause()
    }

    override fun onStart() {
        apiEventDelegator?.callEvent("OnPageStart")
        super.onStart()
    }

    override fun onResume() {
        // Relayout happens on every resume. The page events below are sent only when this fragment
        // is the one currently shown, matching ECWebActivity's currentFragmentNum tag, and is
        // attached to the activity's fragment manager.
        if (this::wvContainer.isInitialized) {
            wvContainer.requestLayout()
        }
        // Each early return still calls super.onResume exactly once, as the Fragment contract
        // requires.
        if (activity is ECWebActivity && (activity as ECWebActivity).supportFragmentManager.findFragmentByTag((activity as ECWebActivity).currentFragmentNum.toString()) != this) {
            super.onResume()
            return
        }
        if (activity == null) {
            super.onResume()
            return
        }
        if (activity?.supportFragmentManager?.fragments?.contains(this) != true) {
            super.onResume()
            return
        }
        // Applets get OnMiniPageResume and then OnPageResume. H5 pages get only OnPageResume.
        if (ECHelper.isApplet(this)) {
            apiEventDelegator?.callEvent("OnMiniPageResume")
        }
        apiEventDelegator?.callEvent("OnPageResume")
        super.onResume()
    }

    /**
     * The API delegator sees the result before LiveData observers do.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        apiEventDelegator?.onActivityResult(requestCode, resultCode, data)
        this.activityResultEventLiveData.value =
            ActivityResultEventBean(requestCode, resultCode, data)
    }

    override fun isLazyLoad(): Boolean {
        return activity !is ECWebActivity
    }

    /**
     * Always consumes the back press. The page's OnClickBack handler takes precedence, and
     * otherwise webBack runs.
     */
    open fun onFragmentBackPressed(): Boolean {
        if (apiEventDelegator?.callEvent("OnClickBack") == true) {
            return true
        } else {
            webBack()
        }
        return true
    }

    open fun loadUrl(url: String?) {
        val finalUrl = when (url) {
            null -> url
            "about:blank" -> url
            else -> url.withExtraParamsSuffix()
        }
        if (ECHelper.isApplet(this)){
            Timber.tag("EC_LoadingUrl_mp_" + (appId ?: "")).i(EpointLogger.create(finalUrl))
        } else {
            Timber.tag("EC_LoadingUrl_h5_" + (pageUrl?.withH5AppguidSuffix() ?: "")).i(EpointLogger.create(finalUrl))
        }
        // The render timer runs only for non-ECWebActivity hosts and non-empty URLs, and each load
        // restarts it.
        if (activity !is ECWebActivity) {
            if (!url.isNullOrEmpty()) {
                renderTimer.cancel()
                renderTimer.start()
            }
        }
        allowLoadTitleFromHtmlTag = true
        // A null URL loads about:blank, so the WebView always gets a target.
        wvContainer.loadUrl(finalUrl ?: "about:blank")
    }

    open fun showAppletMoreTools() {
        // The platform's current version, for the update check below.
        viewModel.getAppletAboutDetails(viewModel.appletPortDetailLiveData.value?.appguid)
        // Filled only by the provider in onAppletItemEventCall, and empty when there is none.
        val customTools = mutableListOf<ECToolDialogBean>()
        val bottomTools = mutableListOf(
            ECToolDialogBean(
                getString(R.string.ec_settings),
                R.drawable.ec_ic_settings_dark
            ) {
                // Settings opens only inside ECWebActivity. In other hosts the item does nothing.
                if (activity is ECWebActivity) {
                    (activity as ECWebActivity).push(
                        fragment = ECSettingAppletFragment.newInstance(Bundle().apply {
                            putString("appId", provideAppId())
                        })
                    )
                }
            },
            ECToolDialogBean(
                getString(R.string.ec_reenter),
                R.drawable.ec_ic_reenter_dark
            ) {
                // Blanks the page, flags a reload on the client and reruns initData. The blank
                // history entry is the one webBack skips.
                loadUrl("about:blank")
                webViewClient.currentIsReload = true
                initData()
            },
        ).apply {
            // Floating, restart and update check are offered only for applets. The floating item
            // appears only when the ec_slide_enable resource is "0", and its label and icon
            // reflect the current floating state.
            if (appId.isNullOrEmpty().not()) {
                if (EpointUtil.getApplication().getString(R.string.ec_slide_enable) == "0") {
                    add(
                        ECToolDialogBean(
                            getString(if (isFromFloating()) R.string.ec_remove_floating else R.string.ec_add_floating),
                            if (isFromFloating()) R.drawable.ec_ic_float_remove_dark else R.drawable.ec_ic_float_add_dark
                        ) {
                            switchFloating()
                        },
                    )
                }
                add(
                    ECToolDialogBean(
                        getString(R.string.ec_restart),
                        R.drawable.ec_ic_restart_dark
                    ) {
                        // Inside ECWebActivity, unless the fragment's tag is "1", restart pops
                        // this page and pushes the same arguments.
                        if (activity is ECWebActivity && tag != "1") {
                            (activity as ECWebActivity).pop()
                            (activity as ECWebActivity).push(arguments)
                        } else {
                            // Otherwise, a floating applet parks its WebView and state in the pool
                            // with callRestart set, so onDestroy keeps it. The activity is then
                            // finished and, for ECWebActivity, routed again with the same appId
                            // and pageUrl.
                            if (!appId.isNullOrEmpty()) {
                                if (ECFloatingHelper.floatingPool[appId] != null) {
                                    callRestart = true
                                    ECFloatingHelper.floatingPool[appId]?.webView?.takeIf { it != wvContainer }?.let { ECWebPool.recycleWebView(it) }
                                    ECFloatingHelper.floatingPool[appId]?.webView = wvContainer
                                    ECFloatingHelper.floatingPool[appId]?.bundle =
                                        arguments?.apply {
                                            putString(
                                                "name",
                                                (viewModel.appletPortDetailLiveData.value?.name
                                                    ?: arguments?.getString("name"))
                                            )
                                            putString(
                                                "icon",
                                                (viewModel.appletPortDetailLiveData.value?.icon
                                                    ?: arguments?.getString("icon"))
                                            )
                                            toolbarBinding.toolbarTitle.text?.let {
                                                putString("title", it.toString())
                                            }
                                        }
                                }
                            }
                            activity?.finish()
                            if (activity is ECWebActivity) {
                                ECRouterHelper(this@ECWebFragment)
                                    .appId(appId)
                                    .pageUrl(pageUrl)
                                    .route()
                            }
                        }
                    },
                )
                add(
                    ECToolDialogBean(
                        getString(R.string.ec_check_update),
                        R.drawable.ec_ic_update_dark
                    ) {
                        // Compares the version fetched by getAppletAboutDetails with the running
                        // version at the moment of the tap. If they are equal, a toast is shown;
                        // otherwise the confirm dialog's callbacks take over.
                        if (viewModel.aboutAppletDetailLiveData.value?.version == viewModel.appletPortDetailLiveData.value?.version) {
                            ECToastUtil.toastShort("已是最新版本")
                        } else {
                            ECDialog(context)
                                .title(EpointUtil.getApplication().getString(R.string.ec_check_update))
                                .content(
                                    EpointUtil.getApplication().getString(
                                        R.string.ec_check_update_content
                                    )
                                )
                                .left(
                                    EpointUtil.getApplication().getString(R.string.ec_cancel),
                                    updateCheckCancelCallback
                                )
                                .right(
                                    EpointUtil.getApplication().getString(R.string.ec_confirm),
                                    updateCheckConfirmCallback(this@ECWebFragment)
                                )
                                .show()
                        }
                    },
                )
            }
        }
        moreToolsServiceProvider?.onAppletItemEventCall(customTools, this@ECWebFragment)

        // The trailing action opens the about page only for an applet whose detail has loaded and
        // only inside ECWebActivity, passing the detail as JSON under "detail".
        ECDialogFactory.createMoreTool(
            requireContext(),
            title = viewModel.appletPortDetailLiveData.value?.name,
            icon = viewModel.appletPortDetailLiveData.value?.icon,
            customTools,
            bottomTools = bottomTools,
            suffixActionCallback = { v ->
                if (!appId.isNullOrEmpty()) {
                    if (viewModel.appletPortDetailLiveData.value != null) {
                        if (activity is ECWebActivity) {
                            (activity as ECWebActivity).push(
                                fragment = ECAboutAppletFragment.newInstance(
                                    Bundle().apply {
                                        putString(
                                            "detail", Gson().toJson(
                                                viewModel.appletPortDetailLiveData.value
                                            )
                                        )
                                    }
                                )
                            )
                        }
                    }
                }
            }
        ).flipReminds(remindDelegator.provideRemindList()).show()
    }

    /**
     * H5 variant: refresh reloads the current WebView page, and copy link copies pageUrl as passed
     * in, not the page now shown. The provider may change the item list before the dialog is
     * built.
     */
    open fun showH5MoreTools() {
        val bottomTools = mutableListOf(
            ECToolDialogBean(
                getString(R.string.ec_refresh),
                R.drawable.ec_ic_reenter_dark
            ) {
                wvContainer.reload()
            },
            ECToolDialogBean(
                getString(R.string.ec_copy_link),
                R.drawable.ec_ic_copy_link_dark
            ) {
                RuntimeUtil.clipboard(context, pageUrl)
                ECToastUtil.toastStatus("已复制", 1)
            }
        )
        moreToolsServiceProvider?.onH5ItemEventCall(bottomTools, this)
        ECDialogFactory.createH5MoreTool(
            requireContext(),
            title = viewModel.aboutH5DetailLiveData.value?.name,
            icon = viewModel.aboutH5DetailLiveData.value?.icon,
            url = pageUrl,
            bottomTools = bottomTools,
            suffixActionCallback = { v ->
                    if (viewModel.aboutH5DetailLiveData.value != null) {
                        if (activity is ECWebActivity) {
                            (activity as ECWebActivity).push(
                                fragment = ECAboutAppletFragment.newInstance(
                                    Bundle().apply {
                                        putString(
                                            "detail", Gson().toJson(
                                                viewModel.aboutH5DetailLiveData.value
                                            )
                                        )
                                    }
                                )
                            )
                        }
                    }
            }
        ).flipReminds(remindDelegator.provideRemindList()).show()
    }

    /**
     * Only applets can float. Audio and location are stopped first, and the visibility flag is
     * computed before the pool changes. It is true when the pool is non-empty and this app is not
     * yet in it.
     */
    open fun switchFloating() {
        if (appId.isNullOrEmpty()) return
        apiEventDelegator?.audioApi?.stopPlay(this, null, null)
        apiEventDelegator?.audioApi?.stopRecord(this, null, null)
        apiEventDelegator?.runtimeApi?.stopLocationUpdate(this, null, null)
        ECFloatingHelper.floatingVisibleLiveData.postValue(ECFloatingHelper.floatingPool.isNotEmpty() && ECFloatingHelper.floatingPool[provideAppId()] == null)
        if (ECFloatingHelper.floatingPool.contains(appId)) {
            ECFloatingHelper.floatingPool.remove(appId)
            ECFloatingHelper.updateFloatingIcons()
        } else {
            addFloating(
                appId,
                pageUrl,
                viewModel.appletPortDetailLiveData.value?.icon,
                viewModel.appletPortDetailLiveData.value
            )
        }
    }

    /**
     * Runs in lifecycleScope, so the work is tied to this fragment's lifecycle.
     */
    fun addFloating(
        appId: String?,
        pageUrl: String?,
        icon: String?,
        detailEntity: ECAppletDetailEntity?
    ) {
        lifecycleScope.launch {
            addFloatingCoroutine(icon, this@ECWebFragment, appId, pageUrl, detailEntity)
        }
    }

    fun updateRemindState(remindState: RemindState, show: Boolean) {
        if (this::remindDelegator.isInitialized) {
            remindDelegator.updateRemindState(remindState, show)
        }
    }

    private fun String.withH5AppguidSuffix(): String = if (h5appguid.isNullOrEmpty()) this else {
        if (contains("?")) this + "&_h5appguid_=" + h5appguid else this + "?_h5appguid_=" + h5appguid
    }

    /**
     * Requires a pool entry for this appId whose pageUrl equals this one exactly. A different
     * query string counts as not floating.
     */
    private fun isFromFloating(): Boolean {
        return appId.isNullOrEmpty().not() && ECFloatingHelper.floatingPool[appId] != null && ECFloatingHelper.floatingPool[appId]?.pageUrl == pageUrl
    }

    /**
     * Every argument except the five routing keys becomes key=value, using the value's string
     * form, joined with "?" or "&" depending on whether the URL already has a query. Keys follow
     * the bundle's key order.
     */
    private fun String.withExtraParamsSuffix(): String {
        val suffix = StringBuilder()
        arguments?.keySet()?.forEach { key ->
            // 这几个不是用来拼接url的
            if (key != "appId" && key != "pageUrl" && key != "callbackFunc" && key != "callbackIframeUUid" && key != "assetPath") {
                if (suffix.isEmpty()) {
                    suffix.append(if (this.contains("?")) "&" else "?")
                } else {
                    suffix.append("&")
                }
                suffix.append(key).append("=").append(arguments?.get(key))
            }
        }
        return this + suffix.toString()
    }

    companion object {
        /**
         * The bundle becomes the fragment arguments that beforeInit reads.
         */
        fun newInstance(bundle: Bundle? = null) = ECWebFragment().apply { arguments = bundle }
    }

}
