/*
 * Routes events that the applet API objects publish on their eventLiveData streams into UI changes
 * on the owning ECWebFragment, and sends answers back to the web side. bindApis must run before
 * observeActorEvents, because observers attach only to API fields that are non-null at that
 * moment; a field that is still null is skipped without error. Replies built by the navigator
 * branches carry the "port" string from the request, so each answer can be matched to its call.
 * onActivityResult forwards activity results to the bound wrappers, and removeObservers detaches
 * this fragment from the listed streams.
 */
package com.quaralia.ec.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.base.mvvm.widget.IMultiStateLayout
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.device.DensityUtil
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletAudioApi
import com.quaralia.ec.api.ECAppletDeviceApi
import com.quaralia.ec.api.ECAppletEventApi
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.ec.api.ECAppletMiniH5Api
import com.quaralia.ec.api.ECAppletNavigatorApi
import com.quaralia.ec.api.ECAppletPageApi
import com.quaralia.ec.api.ECAppletRuntimeApi
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.api.ECAppletUIApi
import com.quaralia.ec.api.ECAppletUtilApi
import com.quaralia.ec.core.bridge.ECApiWrapperPackage
import com.quaralia.ec.core.bridge.helpers.ECCallbackGenerator
import com.quaralia.ec.core.bridge.helpers.ECStatus
import com.quaralia.ec.core.utils.ECFileUtil
import com.quaralia.ec.delegators.ECAudioState
import com.quaralia.ec.delegators.ECLocationState
import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.ui.widget.dialog.factory.ECDialogFactory
import com.quaralia.ec.util.screenshot.ScreenShot
import com.quaralia.platform.log.EpointLogger
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject

import java.io.File

import timber.log.Timber

/**
 * 小应用页面，响应小应用 Api 的事件委托。
 * @param fragment 小应用页面
 */
class ECFragmentApiEventDelegator(var fragment: ECWebFragment) {

    // region 内建 Api 实例

    /**
     * [ECAppletUIApi] 的实例。
     */
    var uiApi: ECAppletUIApi? = null

    /**
     * [ECAppletDeviceApi] 的实例。
     */
    var deviceApi: ECAppletDeviceApi? = null

    /**
     * [ECAppletEventApi] 的实例。
     */
    var eventApi: ECAppletEventApi? = null

    /**
     * [ECAppletIOApi] 的实例。
     */
    var ioApi: ECAppletIOApi? = null

    /**
     * [ECAppletMiniH5Api] 的实例。
     */
    var miniH5Api: ECAppletMiniH5Api? = null

    /**
     * [ECAppletNavigatorApi] 的实例。
     */
    var navigatorApi: ECAppletNavigatorApi? = null

    /**
     * [ECAppletPageApi] 的实例。
     */
    var pageApi: ECAppletPageApi? = null

    /**
     * [ECAppletRuntimeApi] 的实例。
     */
    var runtimeApi: ECAppletRuntimeApi? = null

    /**
     * [ECAppletStorageApi] 的实例。
     */
    var storageApi: ECAppletStorageApi? = null

    /**
     * [ECAppletUtilApi] 的实例。
     */
    var utilApi: ECAppletUtilApi? = null

    /**
     * Filled from the "audio" entry by bindApis; the recording and playback reminders below come
     * from ECThirdLibDelegatorRegister rather than from this field.
     */
    var audioApi: ECAppletAudioApi? = null

    // endregion

    /**
     * Api 包装，持有各 Api 的生命周期包装。
     */
    private var wrapperPackage: ECApiWrapperPackage? = null

    /**
     * 绑定 Api 实例。
     */
    fun bindApis(wrapperPackage: ECApiWrapperPackage) {
        // The package is kept so that onActivityResult can later reach every wrapper, including
        // ones with no typed field here.
        this.wrapperPackage = wrapperPackage
        // Each lookup uses a nullable cast, so a missing entry leaves the field null. An entry of
        // an unexpected type throws ClassCastException.
        eventApi = wrapperPackage.api("event") as ECAppletEventApi?
        deviceApi = wrapperPackage.api("device") as ECAppletDeviceApi?
        ioApi = wrapperPackage.api("io") as ECAppletIOApi?
        miniH5Api = wrapperPackage.api("miniH5") as ECAppletMiniH5Api?
        navigatorApi = wrapperPackage.api("navigator") as ECAppletNavigatorApi?
        pageApi = wrapperPackage.api("page") as ECAppletPageApi?
        runtimeApi = wrapperPackage.api("runtime") as ECAppletRuntimeApi?
        storageApi = wrapperPackage.api("storage") as ECAppletStorageApi?
        uiApi = wrapperPackage.api("ui") as ECAppletUIApi?
        utilApi = wrapperPackage.api("util") as ECAppletUtilApi?
        audioApi = wrapperPackage.api("audio") as ECAppletAudioApi?
    }

    /**
     * 订阅来自 Api 的事件。
     */
    @Suppress("KotlinConstantConditions")
    fun observeActorEvents() {

        // region 导航

        navigatorApi?.eventLiveData?.observe(fragment) {
            // Each navigator event is a pair: an Int code first, then a nullable JsonObject that
            // holds "port" and, for most codes, "paramsJson".
            when (it.first) {
                // 回调 which = 0.
                1 -> {
                    // Without a payload there is no port to answer, so this returns from the
                    // observer lambda only and later events are still handled.
                    val json = it.second ?: return@observe
                    // The payload must carry "port", because get returns null for an absent key
                    // and asString is then called on it.
                    val port = json["port"].asString
                    // "which" goes into the data passed to applySuccess, and "port" is added to
                    // the object that applySuccess returns, not to that inner data.
                    navigatorApi?.callAliveEvent(ECCallbackGenerator.applySuccess(JsonObject().apply {
                        addProperty("which", 0)
                    }).apply { addProperty("port", port) })
                }
                // tabBar.
                2 -> {
                    val json = it.second ?: return@observe
                    val port = json["port"].asString
                    val params = json["paramsJson"]
                    // "position" defaults to 0. It preselects a tab in the two-title layout and
                    // picks the first shown title in the dropdown layout.
                    val which = json["position"]?.asInt ?: 0
                    // A missing or non-object paramsJson leaves the toolbar unchanged and sends no
                    // reply.
                    if (params?.isJsonObject == true) {
                        val properties = params.asJsonObject
                        // titleWidth.
                        properties.get("titleWidth")?.asInt
                        // text array.
                        val array = properties.getAsJsonArray("titles")
                        // An element whose asString throws becomes "", so the list keeps one entry
                        // per array element and indices stay aligned with tab positions and popup
                        // indices.
                        val titles = array.map { ele ->
                            kotlin.runCatching { ele.asString }.getOrDefault("")
                        }
                        // 按照标题数量构造不同的 UI.
                        when (titles.size) {
                            // 单标题.
                            1 -> {
                                // A single title replaces the toolbar text, and tapping it reports
                                // which 0 under this request's port.
                                fragment.toolbarHelper.setTitle(titles[0])
                                fragment.toolbarBinding.toolbarTitle.setOnClickListener {
                                    navigatorApi?.callAliveEvent(ECCallbackGenerator.applySuccess(JsonObject().apply {
                                        addProperty("which", 0)
                                    }).apply { addProperty("port", port) })
                                }
                            }
                            // 双标题.
                            2 -> {
                                // With two titles, the extra title view is removed and the plain
                                // title is hidden, so the tab strip added below is the only
                                // centered control.
                                fragment.toolbarHelper.removeExtraTitle()
                                fragment.toolbarBinding.toolbarTitle.visibility = View.GONE
                                val tabLayout = TabLayout(fragment.requireContext()).apply {
                                    titles.forEach { title ->
                                        val tab = newTab().apply {
                                            text = title
                                        }
                                        addTab(tab)
                                        setTabIndicatorFullWidth(false)
                                    }
                                    // The listener is registered after the tabs are added. The
                                    // automatic selection of the first tab during addTab is
                                    // therefore not reported.
                                    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                                        override fun onTabSelected(tab: TabLayout.Tab?) {
                                            navigatorApi?.callAliveEvent(ECCallbackGenerator.applySuccess(JsonObject().apply {
                                                addProperty("which", tab?.position)
                                            }).apply { addProperty("port", port) })
                                        }

                                        // Unselect and reselect send nothing, so tapping the tab
                                        // that is already active produces no event.
                                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                                        }

                                        override fun onTabReselected(tab: TabLayout.Tab?) {
                                        }

                                    })
                                    // The ConstraintSet margins below find the tab strip through
                                    // this id.
                                    id = R.id.toolbar_center_extra
                                }
                                // For which 1 this selects the second tab, and the listener
                                // reports which 1 under the port. For which 0 the first tab is
                                // already selected, so this counts as a reselect and nothing is
                                // sent.
                                tabLayout.selectTab(tabLayout.getTabAt(which))
                                // The height is taken from the container's current measuredHeight,
                                // which is 0 if the container has not been measured yet.
                                fragment.toolbarBinding.toolbarCenterContainer.addView(tabLayout,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    fragment.toolbarBinding.toolbarCenterContainer.measuredHeight)
                                // clone reads the container's constraints after the tab strip has
                                // been added. It then sets 100dp start and end margins on that
                                // child and writes them back, so this must run after addView.
                                ConstraintSet().apply {
                                    clone(fragment.toolbarBinding.toolbarCenterContainer)
                                    setMargin(R.id.toolbar_center_extra, ConstraintSet.START, DensityUtil.dp2px(100f))
                                    setMargin(R.id.toolbar_center_extra, ConstraintSet.END, DensityUtil.dp2px(100f))
                                    applyTo(fragment.toolbarBinding.toolbarCenterContainer)
                                }

                            }
                            // 多标题.
                            else -> {
                                // Any other title count reaches this branch. The title becomes a
                                // dropdown, shown by a down arrow drawn at its end.
                                fragment.toolbarHelper.removeExtraTitle()
                                fragment.toolbarBinding.toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ContextCompat.getDrawable(fragment.requireContext(),
                                        R.drawable.ec_ic_arrow_down_dark),
                                    null)
                                // The padding of 8 is in raw pixels, not dp.
                                fragment.toolbarBinding.toolbarTitle.compoundDrawablePadding = 8
                                // The initial text is titles[which]. For example, position 2 with
                                // titles A, B, C shows C. The view that setTitle returns opens the
                                // popup.
                                fragment.toolbarHelper.setTitle(titles[which]).setOnClickListener {
                                    // The arrow points up while the popup is open, and the dismiss
                                    // listener below turns it back down.
                                    fragment.toolbarBinding.toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        ContextCompat.getDrawable(fragment.requireContext(),
                                            R.drawable.ec_ic_arrow_up_dark),
                                        null)
                                    fragment.toolbarBinding.toolbarTitle.compoundDrawablePadding = 8
                                    // The popup callback receives the chosen index into titles. It
                                    // sets that title and reports the index as which under the
                                    // port.
                                    val popWindow =
                                        ECDialogFactory.createPopup(fragment.requireContext(),
                                            titles, { _, _, index ->
                                            fragment.toolbarHelper.setTitle(titles[index])
                                            navigatorApi?.callAliveEvent(ECCallbackGenerator.applySuccess(JsonObject().apply {
                                                addProperty("which", index)
                                            }).apply { addProperty("port", port) })
                                        })
                                    popWindow.setOnDismissListener {
                                        fragment.toolbarBinding.toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            null,
                                            ContextCompat.getDrawable(fragment.requireContext(),
                                                R.drawable.ec_ic_arrow_down_dark),
                                            null)
                                        fragment.toolbarBinding.toolbarTitle.compoundDrawablePadding = 8
                                    }
                                    popWindow.show()
                                }
                            }
                        }
                    }
                }
                // searchBar.
                9 -> {
                    // Here the port is read with safe calls and may be null. Gson's addProperty
                    // then stores JsonNull under "port".
                    val params = it.second?.get("paramsJson")
                    val port = it.second?.get("port")?.asString
                    if (params != null && params.isJsonObject) {
                        // Only the string "0" turns a flag off. A missing key or any other value,
                        // such as "1", leaves it on. A numeric 0 also reads as "0" through
                        // asString.
                        val isShow = params.asJsonObject["isShow"]?.asString != "0"
                        val isSearchable = params.asJsonObject["isSearchable"]?.asString != "0"
                        // When no placeholder is given, the localized prompt string from
                        // application resources is used.
                        val placeholder = params.asJsonObject["placeholder"]?.asString ?: EpointUtil.getApplication()
                            .getString(com.quaralia.ec.R.string.ec_please_enter)
                        // The page style is applied to the search bar first. The listeners, hint
                        // and visibility are then set on fragment.searchView.
                        ECFragmentPageDelegator.updateSearchBarByPageStyle(fragment)
                        // Each submitted keyword is reported under the port of the configuring
                        // request.
                        fragment.searchView?.onSearch {
                            navigatorApi?.callAliveEvent(ECCallbackGenerator.applySuccess(JsonObject().apply {
                                addProperty("keyword", it)
                            }).apply { addProperty("port", port) })
                        }
                        // Cancel clears the input and reports an empty keyword, so the web side
                        // can reset its results.
                        fragment.searchView?.binding?.tvCancel?.setOnClickListener {
                            fragment.searchView?.binding?.etSearch?.setText("")
                            navigatorApi?.callAliveEvent(ECCallbackGenerator.applySuccess(JsonObject().apply {
                                addProperty("keyword", "")
                            }).apply { addProperty("port", port) })
                        }

                        fragment.searchView?.binding?.etSearch?.hint = placeholder
                        // When searching is disabled the field is made unfocusable, so it stays
                        // visible but cannot be typed into.
                        fragment.searchView?.binding?.etSearch?.isFocusable = isSearchable
                        fragment.searchView?.binding?.etSearch?.isFocusableInTouchMode = isSearchable
                        fragment.searchView?.visibility = if (isShow) View.VISIBLE else View.GONE
                    }
                }
                // 获取搜索关键字.
                17 -> {
                    // The current text is read only when paramsJson is a JSON object and a search
                    // view exists. Otherwise the reply carries an empty keyword.
                    val params = it.second?.get("paramsJson")
                    val port = it.second?.get("port")?.asString
                    var keyword = ""
                    if (params?.isJsonObject == true) {
                        keyword = if (fragment.searchView != null) {
                            fragment.searchView?.binding?.etSearch?.text.toString()
                        } else {
                            ""
                        }
                    }

                    navigatorApi?.callAliveEvent(ECCallbackGenerator.applySuccess(JsonObject().apply {
                        addProperty("keyword", keyword)
                    }).apply { addProperty("port", port) })

                }
                // 设置搜索关键字.
                16 -> {
                    // A reply is sent only when the search view exists. A missing "keyword" passes
                    // null to setText, which clears the field.
                    val params = it.second?.get("paramsJson")
                    val port = it.second?.get("port")?.asString
                    if (params?.isJsonObject == true) {
                        val keyword = params.asJsonObject["keyword"]?.asString
                        if (fragment.searchView != null) {
                            fragment.searchView?.binding?.etSearch?.setText(keyword)
                            navigatorApi?.callAliveEvent(ECCallbackGenerator.applySuccess(JsonObject().apply {
                                addProperty("keyword", keyword)
                            }).apply { addProperty("port", port) })
                        }
                    }
                }
            }
        }

        // endregion
        pageApi?.eventLiveData?.observe(fragment) {
            when (it.first) {

                // 页面加载出错.
                3 -> {
                    // The whole error payload is logged before it is classified.
                    Timber.tag("EC").e(EpointLogger.create(it.second))
                    val type = it.second?.get("type")?.asInt
                    when (type) {
                        // Types 1 to 4 all switch to the unknown-error state with the fixed text
                        // "network error". Any other type, or a missing type, only logs a warning.
                        1, 2, 3, 4 -> {
                            fragment.rootBinding.multiStateView.currentViewState = ViewState.UNKNOWN_ERROR
                            val view =
                                fragment.rootBinding.multiStateView.getViewByState(ViewState.UNKNOWN_ERROR)
                            // The description is updated only when the error layout implements
                            // IMultiStateLayout.
                            if (view is IMultiStateLayout) {
                                view.updateDesc("network error")
                            }
                        }
                        else -> Timber.tag("EC").w(EpointLogger.create("unknown type: " + it.second?.get("type")))
                    }
                }

                // 重新加载页面.
                1 -> {
                    // History is cleared before reload, so back navigation cannot return to pages
                    // from before the reload.
                    fragment.wvContainer.clearHistory()
                    fragment.wvContainer.reload()
                }
            }
        }

        // region 运行时

        runtimeApi?.eventLiveData?.observe(fragment) {
            when (it.first) {
                // clear cache.
                1 -> {
                    // Clears history, the cache (clearCache(true) includes files on disk) and
                    // saved form data. No reload follows.
                    fragment.wvContainer.clearHistory()
                    fragment.wvContainer.clearCache(true)
                    fragment.wvContainer.clearFormData()
                }
                // Codes 2 and 3 set the location reminder on and off. This is the same effect that
                // the location delegator's STARTING and STOPPING states have below.
                2 -> {
                    fragment.updateRemindState(RemindState.STATE_LOCATION, true)
                }
                3 -> {
                    fragment.updateRemindState(RemindState.STATE_LOCATION, false)
                }
            }
        }

        // endregion


        // region 控件
        uiApi?.eventLiveData?.observe(fragment) {
            when (it.first) {
                // 多选: the dialog of select, its choice answered to the selectMulti call under its port.
                ECAppletUIApi.EVENT_SELECT_MULTI -> {
                    val json = it.second ?: return@observe
                    val port = json["port"].asString
                    // The "data" object of the select dialog's answer is sent through callEvent
                    // under the port taken from the request.
                    uiApi?.select(fragment, json) { answer -> uiApi?.callEvent(port, answer["data"].asJsonObject) }
                }
            }
        }
        // endregion

        // region io事件
        ioApi?.eventLiveData?.observe(fragment) {
            when (it.first) {
                // 截屏.
                1 -> {
                    // captureType defaults to 1, and only 1 sets removeBar. The flag is passed on
                    // as the string "1" or "0".
                    val captureType = it.second?.get("captureType")?.asInt ?: 1
                    val removeBar = (captureType == 1)

                    // The temp folder is created when absent, so the capture has a directory to
                    // write into.
                    val tempFolder = ECFileUtil.getTempFolder()
                    val fileTemp = File(tempFolder)
                    if (!fileTemp.exists()) {
                        fileTemp.mkdirs()
                    }
                    // The file name is the current time in milliseconds plus ".jpg".
                    val imageName = "${System.currentTimeMillis()}.jpg"

                    ScreenShot.getInstance().initFromH5(fragment.wvContainer,
                        tempFolder,
                        if (removeBar) "1" else "0",
                        imageName,
                        fragment.activity,
                        { file ->
                            var bitmap: Bitmap? = null
                            // A bitmap is decoded only from an existing, non-empty file. A null
                            // file, an empty file or a failed decode leaves the bitmap null.
                            if (file != null) {
                                if (file.exists() && file.length() > 0) {
                                    bitmap = BitmapFactory.decodeFile(file.absolutePath)
                                }
                            }
                            // Any failure to get a bitmap is reported as FAIL_CANCEL with no data.
                            if (bitmap == null) {
                                ioApi?.screenShotCallback(ECCallbackGenerator.applyFail(
                                    ECStatus.FAIL_CANCEL,
                                    null))
                            } else {
                                // The value returned by saveBitmapToCache is sent back under the
                                // key "info0".
                                val imageData = ECFileUtil.saveBitmapToCache(fragment.requireContext(), bitmap)
                                val info = JsonObject().apply {
                                    addProperty("info0", imageData)
                                }
                                ioApi?.screenShotCallback(ECCallbackGenerator.applySuccess(info))
                            }
                        })
                        .captureScreenWebView()

                }
            }
        }

        // Unlike the other streams, this one emits plain Int codes rather than pairs.
        eventApi?.eventLiveData?.observe(fragment) {
            when (it) {
                // 小应用已创建.
                1 -> {
                    // Once the applet reports that it was created, the content state is posted and
                    // renderTimer is cancelled.
                    fragment.viewModel.viewStateLiveData.postValue(ViewState.CONTENT)
                    fragment.renderTimer.cancel()
                }
                // 小应用已销毁.
                2 -> {
                    // When the applet reports that it was destroyed, the hosting activity
                    // finishes.
                    fragment.activity?.finish()
                }
            }
        }
        // Recording and playback map to two separate reminder kinds. When no audio delegator is
        // registered, no observer is attached.
        ECThirdLibDelegatorRegister.audioDelegator?.provideAudioStateLiveData()?.observe(fragment) {
            when (it) {
                ECAudioState.RECORDING_START -> {
                    fragment.updateRemindState(RemindState.STATE_RECORD, true)
                }
                ECAudioState.RECORDING_STOP -> {
                    fragment.updateRemindState(RemindState.STATE_RECORD, false)
                }
                ECAudioState.PLAYING_START -> {
                    fragment.updateRemindState(RemindState.STATE_PLAY, true)
                }
                ECAudioState.PLAYING_STOP -> {
                    fragment.updateRemindState(RemindState.STATE_PLAY, false)
                }
                else -> Unit
            }
        }

        // The location delegator's states drive the same location reminder as runtime codes 2 and
        // 3.
        ECThirdLibDelegatorRegister.locationDelegator?.provideLocationStateLiveData()?.observe(fragment) {
            when (it) {
                ECLocationState.STARTING -> {
                    fragment.updateRemindState(RemindState.STATE_LOCATION, true)
                }
                ECLocationState.STOPPING -> {
                    fragment.updateRemindState(RemindState.STATE_LOCATION, false)
                }
                else -> Unit
            }
        }
        // endregion
    }

    /**
     * Invoke an event through the event api.
     * @param eventName String
     * @return Boolean? null if the event api is not bound.
     */
    fun callEvent(eventName: String, extraData: JsonObject? = null): Boolean? {
        // Returns null when no event API is bound; otherwise it returns the API's own result.
        return eventApi?.callEvent(eventName, extraData)
    }

    /**
     * Passes the result to the API of every wrapper that implements IECApiActivityResultCallable
     * and skips the rest. It does nothing before bindApis.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        wrapperPackage?.getApiWrappers()?.apply {
            forEach { apiWrapper ->
                apiWrapper.value.provideApi().let { api ->
                    if (api is IECApiActivityResultCallable) {
                        api.onActivityResult(requestCode,
                            resultCode,
                            data)
                    }
                }
            }
        }
    }

    /**
     * Detaches this fragment's observers from six API event streams: UI, navigator, device, page,
     * runtime and IO. An unbound API makes its line do nothing.
     */
    fun removeObservers() {
        uiApi?.eventLiveData?.removeObservers(fragment)
        navigatorApi?.eventLiveData?.removeObservers(fragment)
        deviceApi?.eventLiveData?.removeObservers(fragment)
        pageApi?.eventLiveData?.removeObservers(fragment)
        runtimeApi?.eventLiveData?.removeObservers(fragment)
        ioApi?.eventLiveData?.removeObservers(fragment)
    }
}
