/*
 * Runs third-party authorization for the enterprise platform. External apps enter through
 * thirdOpenAppletAuthPage. It checks the app key and the login state, then asks the server for a
 * user auth code. The server answers with code 0 (failure), 1 (success) or 400, and 400 falls back
 * to the applet authorization page. Results go back to the caller through WplMutualPullHelper.
 * Callbacks are stored in shared fields that each call overwrites, so only the most recent
 * request's callback is kept.
 */
package com.quaralia.workplatform.helper

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.quaralia.app.R
import com.quaralia.core.rxjava.interceptor.Transformer
import com.quaralia.core.util.EpointAppManager
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.RuntimeUtil
import com.quaralia.ec.ui.widget.dialog.factory.ECLoadingDialog
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.workplatform.data.restapi.api.AuthApiCall
import com.quaralia.workplatform.features.auth.bean.WplAuthResultBean
import com.quaralia.workplatform.util.WplOpenUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

object WplAuthHelper {
    private val mCommonInfoProvider = EpointServiceLoader.get(ICommonInfoProvider::class.java)
    internal var authCallback: ((String) -> Unit)? = null
    internal var appAuthCallback: ((WplAuthResultBean) -> Unit)? = null

    /**
     * 打开小程序第三方授权
     */
    fun openAppletAuthPage(
        lifecycleOwner: LifecycleOwner, appkey: String, scopes: String,
        callback: (authCode: String) -> Unit
    ) {
        // Replaces any earlier callback, so a second call made before the first finishes takes
        // over its result.
        authCallback = callback
        WplOpenUtil.openApplet(
            lifecycleOwner,
            "h5://${EpointUtil.getApplication().getString(R.string.mini_authorize)}?appkey=$appkey&scopes=$scopes"
        )
    }

    /**
     * 第三方(三端)通过scheme拉起企业中台应用进行授权
     */
    fun getAuthCode(
        context: Context?, appkey: String, callback: (WplAuthResultBean) -> Unit
    ) {
        appAuthCallback = callback
        val scheme = EpointUtil.getApplication().getString(R.string.wpl_auth_scheme_url)
        val packageName = EpointUtil.getApplication().packageName
        // The URL is built as "<scheme>/action/authlogin?appkey=<appkey>&packagename=<this app's
        // package>", so the authorizing side knows which app to return to.
        WplOpenUtil.openSchemeUrl(context, "$scheme/action/authlogin?appkey=$appkey&packagename=$packageName")
    }

    /**
     * 第三方公开接口
     * @param activity FragmentActivity
     * @param appkey String
     */
    fun thirdOpenAppletAuthPage(activity: FragmentActivity, appkey: String) {
        // An empty app key is reported as a parameter error and nothing else runs.
        if (appkey.isEmpty()) {
            WplMutualPullHelper.authResultError(activity, EpointUtil.getApplication().getString(R.string.ec_error_param))
            return
        }
        if (!mCommonInfoProvider.isLogin()) {//用户未登录则进行登录
            reLogin(activity)
            // The calling activity is finished straight after reLogin. This is why reLogin opens
            // the login applet on the process lifecycle rather than on this activity.
            activity.finish()
        } else {
            getUserAuthCode(activity, appkey, true) {
                //未授权时打开小程序授权页面
                openAppletAuthPage(activity, appkey, "userinfo") { authCode ->
                    WplMutualPullHelper.authResultSuccess(activity, authCode)
                }
            }

        }

    }

    fun requestUserAuthCode(appkey: String, result: (WplAuthResultBean) -> Unit) {
        // When the API call gives no Observable, the elvis branch reports code 0 with the generic
        // auth-error message. A network error is reported the same way, so callers always receive
        // a WplAuthResultBean.
        AuthApiCall.getUserAuthCode(appkey, "userinfo")?.compose(Transformer.switchSchedulers())
            ?.subscribe(object : Observer<WplAuthResultBean> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: WplAuthResultBean) {
                    result.invoke(t)
                }

                override fun onError(e: Throwable) {
                    result.invoke(WplAuthResultBean(0, EpointUtil.getApplication().getString(R.string.wpl_warn_auth_error)))
                }

                override fun onComplete() {}
            })
            ?: result.invoke(WplAuthResultBean(0, EpointUtil.getApplication().getString(R.string.wpl_warn_auth_error)))
    }

    /**
     * A weak reference so the cached dialog does not hold its activity in memory. A new dialog is
     * built only after the old one has been collected.
     */
    private var waitingDialogRef = WeakReference<ECLoadingDialog>(null)
    private fun getUserAuthCode(
        activity: FragmentActivity, appkey: String, isCheckAuth: Boolean,
        auth: (() -> Unit)? = null
    ) {
        // The loading dialog is shown only when isCheckAuth is true. The dismiss call below still
        // runs on every result.
        if (isCheckAuth) {//需要鉴权，显示loading
            if (waitingDialogRef.get() == null) {
                waitingDialogRef = WeakReference(ECLoadingDialog(activity).apply {
                    setCancelable(false)
                })
            }
            waitingDialogRef.get()?.show()
        }
        //调用用户授权接口
        requestUserAuthCode(appkey) {
            waitingDialogRef.get()?.dismiss()
            when (it.code) {
                0 -> {//授权失败
                    WplMutualPullHelper.authResultError(
                        activity,
                        it.errorMsg
                            ?: EpointUtil.getApplication().getString(R.string.wpl_warn_auth_error)
                    )
                }

                1 -> {//授权成功
                    // A missing auth code is passed on as an empty string.
                    WplMutualPullHelper.authResultSuccess(activity, it.authCode ?: "")
                }

                400 -> {//授权异常
                    if (isCheckAuth) {//需要鉴权
                        // The fallback runs if one was supplied. With no fallback, the server
                        // message, or the generic auth-error text, is reported instead.
                        auth?.invoke()
                            ?: WplMutualPullHelper.authResultError(
                                activity,
                                it.errorMsg
                                    ?: EpointUtil.getApplication()
                                        .getString(R.string.wpl_warn_auth_error)
                            )
                    } else {
                        WplMutualPullHelper.authResultError(
                            activity,
                            it.errorMsg
                                ?: EpointUtil.getApplication().getString(R.string.wpl_warn_auth_error)
                        )
                    }
                }

            }
        }
    }

    /**
     * 第三方重新登录：打开小程序登录页面，或者关闭所有页面并重新启动应用
     */
    fun reLogin(activity: FragmentActivity) {
        // In background-login mode the login applet opens on the process lifecycle owner.
        // Otherwise every stacked activity is finished and the launch intent is started again. A
        // failed launch is only printed.
        if (WplLoginHelper.isPostLogin()) {//后台登录
            WplOpenUtil.openApplet(
                ProcessLifecycleOwner.get(),
                "h5://${EpointUtil.getApplication().getString(R.string.mini_login)}"
            )
        } else {//关闭所有页面并重新启动应用
            EpointAppManager.getInstance().stackActivityList.forEach {
                it.finish()
            }
            try {
                activity.startActivity(RuntimeUtil.getLaunchAppIntent(activity))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
