package com.quaralia.workplatform.helper

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.quaralia.workplatform.features.auth.bean.WplAuthResultBean
import com.quaralia.workplatform.features.auth.view.WplMutualPullActivity

/**
 * Apps pulling each other up for auth codes. An app asks through the auth scheme
 * (<wpl_auth_scheme_url>/action/authlogin?appkey=..&packagename=..) and gets the answer in its own
 * [WplMutualPullActivity]; an answer coming back to this app goes to the callback of WplAuthHelper.getAuthCode.
 */
object WplMutualPullHelper {
    private const val EXTRA_AUTH_RESULT = "wpl_auth_result"

    /**
     * What pulled [activity] (the entry) up: an answer to this app's request, or another app's request.
     */
    fun handle(activity: FragmentActivity) {
        val result = activity.intent.getStringExtra(EXTRA_AUTH_RESULT)
        val uri = activity.intent.data
        when {
            result != null -> {
                val callback = WplAuthHelper.appAuthCallback
                WplAuthHelper.appAuthCallback = null
                activity.finish()
                callback?.invoke(Gson().fromJson(result, WplAuthResultBean::class.java))
            }
            uri?.path == "/action/authlogin" -> WplAuthHelper.thirdOpenAppletAuthPage(activity, uri.getQueryParameter("appkey").orEmpty())
            else -> activity.finish()
        }
    }

    fun authResultSuccess(activity: Activity, authCode: String) = answer(activity, WplAuthResultBean(1, null, authCode))

    fun authResultError(activity: Activity, errorMsg: String) = answer(activity, WplAuthResultBean(0, errorMsg))

    /**
     * Hands the result to the app that asked (the request's packagename) and closes the entry.
     */
    private fun answer(activity: Activity, result: WplAuthResultBean) {
        val caller = activity.intent.data?.getQueryParameter("packagename")
        if (!caller.isNullOrEmpty()) {
            activity.startActivity(Intent().setClassName(caller, WplMutualPullActivity::class.java.name)
                .putExtra(EXTRA_AUTH_RESULT, Gson().toJson(result)))
        }
        activity.finish()
    }
}
