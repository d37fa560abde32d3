/*
 * Adds entries to an applet's more-tools dialog and tracks whether each applet is in the user's
 * common list. onAppletInitMoreTools waits for the first value of the fragment's applet detail
 * LiveData. onInitMoreTools then fetches the applet's "added" flag from the server and caches it
 * in commonMap by app id. onItemEventCall reads that cache to choose the add or remove entry, and
 * dealCommon updates the cache once the server accepts a change. The show-more interceptors always
 * return false, and the H5 hooks do nothing.
 */
package com.quaralia.workplatform.service.impl

import android.text.TextUtils

import androidx.lifecycle.Observer

import com.quaralia.app.R
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.app.util.IMAuthUtil
import com.quaralia.core.rxjava.interceptor.Transformer
import com.quaralia.core.rxjava.observer.DataObserver
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.ToastUtil
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.IECMoreToolsServiceProvider
import com.quaralia.ec.ui.widget.domain.ECToolDialogBean
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ejs.restapi.Epth5Api
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.workplatform.helper.WplAppTypeHelper
import com.quaralia.workplatform.helper.WplHelperCenterHelper
import com.quaralia.workplatform.service.provider.IWplDelegatorServiceProvider
import com.quaralia.workplatform.util.WplOpenUtil
import com.google.gson.JsonObject

import java.util.HashMap

class WplMoreToolsServiceImpl : IECMoreToolsServiceProvider {
    /**
     * Maps app id to the server's "added" value. Only "1" counts as common; "0" or a missing key
     * shows the add entry. onInitMoreTools and dealCommon write it, and onItemEventCall reads it.
     */
    val commonMap = HashMap<String, String>()
    val mCommonInfoProvider = EpointServiceLoader.get(ICommonInfoProvider::class.java)
    /**
     * Kept in a field so the lambda can unregister itself after its first call; it is null when no
     * observation is pending.
     */
    private var observer: Observer<in ECAppletDetailEntity>? = null

    override fun interceptAppletShowMoreTools(fragment: ECWebFragment, callback: () -> Unit): Boolean {
        return interceptShowMoreTools(fragment, callback)
    }

    override fun onAppletItemEventCall(items: MutableList<ECToolDialogBean>, fragment: ECWebFragment) {
        onItemEventCall(items, fragment)
    }

    override fun onAppletInitMoreTools(fragment: ECWebFragment) {
        // One-shot observer: the first emitted detail starts onInitMoreTools and then detaches.
        // observeForever has no lifecycle owner, so this removal is the only thing that stops
        // later calls.
        observer = Observer {
            onInitMoreTools(fragment)
            fragment.viewModel.appletPortDetailLiveData.removeObserver(observer!!)
            observer = null
        }
        fragment.viewModel.appletPortDetailLiveData.observeForever(observer!!)
    }

    override fun interceptH5ShowMoreTools(fragment: ECWebFragment, callback: () -> Unit): Boolean {
        return false
    }

    override fun onH5ItemEventCall(items: MutableList<ECToolDialogBean>, fragment: ECWebFragment) {

    }


    override fun onH5InitMoreTools(fragment: ECWebFragment) {

    }

    /**
     * Always returns false, so both interceptAppletShowMoreTools and this method report no
     * interception.
     */
    fun interceptShowMoreTools(fragment: ECWebFragment, callback: () -> Unit): Boolean {
        return false
    }

    fun onInitMoreTools(fragment: ECWebFragment) {
        // Logged-out users get no request, so commonMap stays unchanged for them.
        if (mCommonInfoProvider.isLogin) {
            val portDetail = fragment.viewModel.appletPortDetailLiveData.value
            val appId = portDetail?.appguid
            val observable = Epth5Api.getApplicationDetail(appId)
            observable?.compose(Transformer.switchSchedulers())
                    ?.subscribe(object : DataObserver<JsonObject>() {
                        override fun onError(reCode: Int, msg: String, errorData: JsonObject) {
                        }

                        override fun onSuccess(jsonObject: JsonObject?) {
                            if (jsonObject != null && jsonObject.has("added")) {
                                // Stores the flag as a string under the same "unknow" fallback key
                                // that onItemEventCall uses, so the lookup matches when appguid is
                                // null.
                                commonMap[appId ?: "unknow"] = jsonObject.get("added").asString
                            }
                        }
                    })
        }
    }

    fun onItemEventCall(items: MutableList<ECToolDialogBean>, ecWebFragment: ECWebFragment) {
        if (mCommonInfoProvider.isLogin) {

            val appletDetailEntity = ecWebFragment.viewModel.appletPortDetailLiveData.value
            val appId = appletDetailEntity?.appguid ?: "unknow"

            // Example: a cached "1" gives the remove title and icon, and a cached "0" or no entry
            // gives the add title and icon.
            val isCommon: Boolean = commonMap[appId] == "1"

            val title = if (isCommon) EpointUtil.getApplication().getString(R.string.wpl_applet_more_remove_uasual) else EpointUtil.getApplication().getString(R.string.wpl_applet_more_add_uasual)
            val icon = if (isCommon) R.mipmap.all_btn_removecommon else R.mipmap.all_btn_addcommon
            // Every entry is inserted at index 0, so later inserts land above earlier ones. From
            // the top, the final order is intro, share, feedback, common, then the items passed
            // in.
            items.add(0, ECToolDialogBean(title, icon) {
                // isCommon is captured when the dialog is built, so a click acts on that snapshot
                // and not on any later cache value.
                dealCommon(appId, isCommon);
            })
        }

        // The feedback entry is shown only when the app is not a public app.
        if (!WplAppTypeHelper.isPublicApp()) {
            //意见反馈
            val title = EpointUtil.getApplication().getString(R.string.wpl_applet_more_opinion)
            val icon = R.mipmap.personal_btn_help

            items.add(0, ECToolDialogBean(title, icon) {
                // The query string is built when the entry is clicked, from the LiveData value at
                // that moment. A null name becomes an empty string.
                val data = String.format("applicationguid=%s&applicationname=%s", ecWebFragment.viewModel.appletPortDetailLiveData.value?.appguid, ecWebFragment.viewModel.appletPortDetailLiveData.value?.name ?: "")
                // Chooses between the help-center applet opened at its feedback page and a
                // separate feedback applet. Both receive the same query data.
                if (WplHelperCenterHelper.enableNew()) {
                    //With HelperCenter
                    WplOpenUtil.openAppletWithAppId(ecWebFragment.viewLifecycleOwner, EpointUtil.getApplication().getString(R.string.mini_helpcenter), EpointUtil.getApplication().getString(R.string.mini_helpcenter_feedback), data, false)
                } else {
                    //Without HelperCenter
                    WplOpenUtil.openAppletWithAppId(ecWebFragment.viewLifecycleOwner, EpointUtil.getApplication().getString(R.string.mini_feedback), data, true)
                }
            })
        }

        val isIMAuth = IMAuthUtil.getInstance().isIMAuth()
        // The share entry is added only when the IM authorization check passes.
        if (isIMAuth) {
            // 分享
            val title = EpointUtil.getApplication().getString(R.string.wpl_applet_more_share)
            val icon = R.drawable.ic_epth5_share2
            items.add(0, ECToolDialogBean(title, icon) {
                shareApplets(ecWebFragment)
            })
        }

        // 应用简介
        val title = EpointUtil.getApplication().getString(R.string.wpl_applet_more_intro)
        val icon = R.drawable.ic_epth5_intro
        items.add(0, ECToolDialogBean(title, icon) {
            // The delegator is looked up at click time, and the detail page is opened with the
            // current appguid as its tabGuid.
            var appletDelegator = EpointServiceLoader.get(IWplDelegatorServiceProvider::class.java).providerAppletDelegator()
            appletDelegator.openAppCenterDetail(ecWebFragment, "tabGuid=${ecWebFragment.viewModel.appletPortDetailLiveData.value?.appguid}", true)
        })
    }

    // 分享
    private fun shareApplets(ecWebFragment: ECWebFragment) {
        if (!TextUtils.isEmpty(IMAuthUtil.getInstance().getImPluginName())) {
            val imShareMap = HashMap<String, String>(5)
            imShareMap["method"] = "sendlinkmsg"
            val portDetail = ecWebFragment.viewModel.appletPortDetailLiveData.value
            imShareMap["title"] = portDetail?.name ?: ""
            imShareMap["description"] = portDetail?.desc ?: ""
            imShareMap["icon"] = portDetail?.icon ?: ""
            imShareMap["url"] = "h5://" + ecWebFragment.provideAppId()
            PluginRouter.getInstance().route(ecWebFragment.context, IMAuthUtil.getInstance().getImPluginName(), "provider", "serverOperation", imShareMap, null)
        }
    }

    /**
     * Removes the applet from the common list when isCommon is true and adds it otherwise. On
     * success the cached flag flips, so the next dialog build shows the opposite entry. On error
     * the server message is toasted and the cache is left unchanged.
     */
    private fun dealCommon(appid: String, isCommon: Boolean) {
        if (isCommon) {
            val observable = SystemApiCall.delApplication(appid)
            observable?.compose(Transformer.switchSchedulers())
                    ?.subscribe(object : DataObserver<JsonObject>() {
                        override fun onError(reCode: Int, msg: String, errorData: JsonObject) {
                            ToastUtil.toastShort(msg)
                        }

                        override fun onSuccess(jsonObject: JsonObject?) {
                            commonMap[appid] = "0"
                            ToastUtil.toastShort(EpointUtil.getApplication().baseContext.getString(R.string.epth5_remove_uasual_success));
                        }
                    })
        } else {
            val observable = SystemApiCall.addApplication(appid)
            observable?.compose(Transformer.switchSchedulers())
                    ?.subscribe(object : DataObserver<JsonObject>() {
                        override fun onError(reCode: Int, msg: String, errorData: JsonObject) {
                            ToastUtil.toastShort(msg)
                        }

                        override fun onSuccess(jsonObject: JsonObject?) {
                            commonMap[appid] = "1"
                            ToastUtil.toastShort(EpointUtil.getApplication().baseContext.getString(R.string.epth5_add_uasual_success));
                        }
                    })
        }
    }

}
