/*
 * Handles the events the container's About page raises for one applet, and all of them act on the
 * activity at the top of the app's stack. Share sends a link message through the IM plugin. Add
 * calls the server and toasts the outcome. Settings pushes a settings fragment onto the
 * container's web page. Feedback opens the feedback applet with this appid.
 */
package com.quaralia.workplatform.service.impl

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.quaralia.app.R
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.app.util.IMAuthUtil
import com.quaralia.core.application.AppUtil
import com.quaralia.core.rxjava.interceptor.Transformer
import com.quaralia.core.rxjava.observer.DataObserver
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.ToastUtil
import com.quaralia.ec.serviceprovider.IECAboutAppletServiceProvider
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.about.ECAboutAppletFragment
import com.quaralia.ec.view.settings.ECSettingAppletFragment
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.workplatform.service.provider.IWplDelegatorServiceProvider

/**
 * The applet About page's actions in this app: share the applet through the IM plugin, add it to the
 * user's common applications, open its settings, give feedback on it. The About menu stays as built.
 */
class WplECAboutAppletServiceImpl : IECAboutAppletServiceProvider {

    override fun onAboutEventCall(appid: String?, event: String) {
        // Events with a null or empty appid are ignored.
        if (appid.isNullOrEmpty()) return
        val activity = AppUtil.getApplication().stackTopActivity
        when (event) {
            ECAboutAppletFragment.EVENT_SHARE -> IMAuthUtil.getInstance().imPluginName.takeIf { it.isNotEmpty() }?.let { plugin ->
                val share = hashMapOf("method" to "sendlinkmsg", "url" to "h5://$appid")
                PluginRouter.getInstance().route(activity, plugin, "provider", "serverOperation", share, null)
            }
            ECAboutAppletFragment.EVENT_ADD_APPLET -> SystemApiCall.addApplication(appid)
                .compose(Transformer.switchSchedulers())
                .subscribe(object : DataObserver<JsonObject>() {
                    override fun onError(errorCode: Int, errorMsg: String, errorData: JsonObject) = ToastUtil.toastShort(errorMsg)

                    override fun onSuccess(data: JsonObject?) =
                        ToastUtil.toastShort(EpointUtil.getApplication().getString(R.string.epth5_add_uasual_success))
                })
            // Happens only when the top activity is an ECWebActivity; otherwise the event does
            // nothing.
            ECAboutAppletFragment.EVENT_SETTINGS -> (activity as? ECWebActivity)?.push(fragment = ECSettingAppletFragment.newInstance(Bundle().apply {
                putString("appId", appid)
            }))
            // Needs the top activity to be a LifecycleOwner; the applet named by mini_feedback
            // then opens with "appid=<appid>" as its parameter.
            ECAboutAppletFragment.EVENT_FEEDBACK -> (activity as? LifecycleOwner)?.let {
                EpointServiceLoader.get(IWplDelegatorServiceProvider::class.java).providerAppletDelegator()
                    .openAppletWithAppId(it, EpointUtil.getApplication().getString(R.string.mini_feedback), "appid=$appid", true)
            }
        }
    }

    /**
     * The menu is returned unchanged.
     */
    override fun resetMoreMenuList(appid: String?, menuList: LinkedHashMap<String, () -> Unit>): LinkedHashMap<String, () -> Unit>? = menuList
}
