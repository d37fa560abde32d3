/*
 * Resolves an appId into a URL for the fragment to render, through ECLauncher. Applets are
 * launched either as local assets or remotely. A resolved URL goes to appletResultLiveData. A
 * failure goes to errorLiveData and also sets UNKNOWN_ERROR.
 */
package com.quaralia.ec.view.weex

import androidx.lifecycle.viewModelScope
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.base.mvvm.viewmodel.BaseViewModel
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.ec.constants.ECAppletConstants
import com.quaralia.ec.core.launcher.ECLauncher
import kotlinx.coroutines.launch

open class ECWeexViewModel: BaseViewModel() {

    val appletResultLiveData = SingleLiveData<String>()

    fun loadApplet(appId: String?, pageUrl: String?, assetPath: String? = null) {
        if (appId.isNullOrEmpty()) return
        // The load is treated as local if appId or pageUrl contains ".local", or if an assetPath
        // is given.
        val isLocalLoad = appId.contains(".local") || !assetPath.isNullOrEmpty() || (pageUrl != null && pageUrl.contains(".local"))
        if (isLocalLoad) {
            // With no assetPath, the path is derived from appId. For example, "shop.weex.local"
            // becomes "inner_ecode/shop.weex".
            checkLocalAppletReady(assetPath ?: "inner_ecode/" + appId.replace(".local", "")) {
                startLaunch(appId, pageUrl, true)
            }
        } else {
            startLaunch(appId, pageUrl, false)
        }
    }

    private fun startLaunch(appId: String, pageUrl: String?, isFromAsset: Boolean) {
        ECLauncher(
            coroutineScope = viewModelScope,
            appId = appId,
            pageUrl = pageUrl,
        ).errorListener {
            errorLiveData.postValue(Exception(it.message))
            viewStateLiveData.postValue(ViewState.UNKNOWN_ERROR)
        }.launch(isFromAsset = isFromAsset) {
            appletResultLiveData.postValue(it)
        }
    }

    /**
     * Checks whether the applet bundled with the apk is ready.
     */
    private fun checkLocalAppletReady(assetPath: String, callback: () -> Unit) {
        // Keeps the last path segment. For example, "inner_ecode/shop.weex" gives "shop.weex" and
        // the directory EC_APPLET_FOLDER + "shop.weex/local/".
        val assetName = if (assetPath.contains("/")) assetPath.substring(assetPath.lastIndexOf("/") + 1) else assetPath
        val appDirectory = ECAppletConstants.Launcher.EC_APPLET_FOLDER + assetName + "/local/"
        // The check runs in viewModelScope, so it is cancelled together with the view model.
        viewModelScope.launch {
            checkLocalAppletReadyTask(assetPath, appDirectory, callback)
        }
    }
}
