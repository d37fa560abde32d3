/*
 * Holds an applet page's observable state and drives launching. loadApplet either readies a
 * bundled asset copy first or launches straight away, and startLaunch wires an ECLauncher's
 * detail, config, progress and error callbacks to LiveData, posting the start page on success.
 * Other calls fetch H5 and applet about-details, reload a stored config, and read title/pageStyle
 * overrides from the page URL. Results are posted rather than set; failed network calls post
 * nothing.
 */
package com.quaralia.ec.view

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.base.mvvm.viewmodel.BaseViewModel
import com.quaralia.base.mvvm.viewstate.RefreshState
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.ec.constants.ECAppletConstants
import com.quaralia.ec.core.db.ECKVRepository
import com.quaralia.ec.core.launcher.ECLauncher
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.network.ECNetworkRepository
import com.quaralia.ec.network.domain.ECAboutAppletEntity
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.view.weex.checkLocalAppletReadyTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The web page's data: an applet is launched through [ECLauncher] (detail, download, check, unzip, config)
 * and its start page posted to [appletResultLiveData].
 */
open class ECWebViewModel : BaseViewModel() {

    /**
     * Page settings forced by the page URL's query: "title", "pageStyle".
     */
    data class ECUrlConfigBean(val title: String?, val pageStyle: String?)

    /**
     * Set only by decodeUrlParams when the URL carries a title or pageStyle;
     * ECFragmentPageDelegator checks its title before applying a window title.
     */
    var forceUrlConfig: ECUrlConfigBean? = null

    val refreshStateLiveData = SingleLiveData<RefreshState>()
    val progressPercentLiveData = SingleLiveData<Float>()
    val appletResultLiveData = SingleLiveData<String>()
    /**
     * MutableLiveData keeps its last value, so an observer attached later still receives the
     * latest config and details.
     */
    val appletConfigLiveData = MutableLiveData<ECConfigBean>()
    val appletPortDetailLiveData = MutableLiveData<ECAppletDetailEntity>()
    val aboutAppletDetailLiveData = MutableLiveData<ECAboutAppletEntity>()
    val aboutH5DetailLiveData = MutableLiveData<ECAppletDetailEntity>()

    fun loadApplet(appId: String?, pageUrl: String?, assetPath: String? = null) {
        if (appId.isNullOrEmpty()) return
        viewStateLiveData.postValue(ViewState.LOADING)
        if (!assetPath.isNullOrEmpty()) {
            // The asset's file name names its folder under the applet folder; for example,
            // assetPath "a/b/demo.zip" gives EC_APPLET_FOLDER + "demo.zip/local/". The launch with
            // isFromAsset true runs from inside the ready task's block.
            val name = assetPath.substringAfterLast("/")
            viewModelScope.launch {
                checkLocalAppletReadyTask(assetPath, ECAppletConstants.Launcher.EC_APPLET_FOLDER + name + "/local/") {
                    startLaunch(appId, pageUrl, true)
                }
            }
        } else {
            startLaunch(appId, pageUrl, false)
        }
    }

    /**
     * [force]: download the applet's newest version (an update the user confirmed) rather than reuse the cached one.
     */
    fun startLaunch(appId: String, pageUrl: String?, isFromAsset: Boolean, force: Boolean = false) {
        // Each call builds a fresh launcher bound to viewModelScope; its results reach the UI only
        // through the posted LiveData values.
        val launcher = ECLauncher(viewModelScope, appId, pageUrl)
            .appletDetailListener { appletPortDetailLiveData.postValue(it) }
            .configListener { appletConfigLiveData.postValue(it) }
            .downloadListener { progressPercentLiveData.postValue(it.percent) }
            .errorListener {
                // An error posts its message to errorLiveData and replaces the loading view set by
                // loadApplet with UNKNOWN_ERROR.
                errorLiveData.postValue(Exception(it.message))
                viewStateLiveData.postValue(ViewState.UNKNOWN_ERROR)
            }
        if (force) launcher.forceLaunch { appletResultLiveData.postValue(it) }
        else launcher.launch(isFromAsset = isFromAsset) { appletResultLiveData.postValue(it) }
    }

    /**
     * Reads the stored config of [appId] again (a page restored from the floating pool).
     */
    fun updateConfigs(appId: String?) {
        if (appId.isNullOrEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // An empty stored string means no config, and nothing is posted; the read and the
            // parse run on the IO dispatcher.
            ECKVRepository.from(appId).query("config").takeIf { it.isNotEmpty() }?.let {
                appletConfigLiveData.postValue(Gson().fromJson(it, ECConfigBean::class.java))
            }
        }
    }

    /**
     * The detail (name, icon) of the H5 application [appKey].
     */
    fun getH5Details(appKey: String) {
        viewModelScope.launch {
            runCatching {
                // runCatching turns a thrown network error into null; only a response with status
                // code 1 and a non-null custom body is posted.
                ECNetworkRepository.getApi().getMpDetail(JsonObject().apply {
                    addProperty("appkey", appKey)
                    addProperty("editiontype", 1)
                })
            }.getOrNull()?.takeIf { it.status?.code == 1 }?.custom?.let { aboutH5DetailLiveData.postValue(it) }
        }
    }

    /**
     * The platform's about detail of the applet [appguid]; its version is the one an update check compares.
     */
    fun getAppletAboutDetails(appguid: String?) {
        if (appguid.isNullOrEmpty()) return
        viewModelScope.launch {
            runCatching {
                ECNetworkRepository.getApi().getAppletAboutDetails(JsonObject().apply { addProperty("appguid", appguid) })
            }.getOrNull()?.takeIf { it.status?.code == 1 }?.custom?.let { aboutAppletDetailLiveData.postValue(it) }
        }
    }

    fun decodeUrlParams(pageUrl: String?, arguments: Bundle?, onConfig: (ECUrlConfigBean) -> Unit) {
        // Null, unparseable or opaque URLs (such as mailto:) stop here without a callback, because
        // getQueryParameter throws on non-hierarchical URIs.
        val uri = pageUrl?.let { runCatching { Uri.parse(it) }.getOrNull() }?.takeIf { it.isHierarchical } ?: return
        val config = ECUrlConfigBean(uri.getQueryParameter("title"), uri.getQueryParameter("pageStyle"))
        // A URL with neither parameter leaves any earlier forceUrlConfig untouched and skips
        // onConfig.
        if (config.title != null || config.pageStyle != null) {
            forceUrlConfig = config
            onConfig(config)
        }
    }

    /**
     * Primitives give their string value, while objects and arrays give their JSON text; for
     * example, ["a", 1, {"k":2}] gives a, 1, {"k":2}. A null array gives null.
     */
    fun parseStringJson(array: JsonArray?): List<String>? = array?.map { if (it.isJsonPrimitive) it.asString else it.toString() }
}
