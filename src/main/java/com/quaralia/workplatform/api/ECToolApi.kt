/*
 * Answers calls from web pages. getAppParams and getLanguageType return config and locale values
 * as success results, and only when a callback is given. authResult hands the reported auth code
 * to the one-shot callback stored on WplAuthHelper, and does so even without a page callback.
 */
package com.quaralia.workplatform.api

import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.core.bridge.helpers.ECCallbackGenerator
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.workplatform.helper.WplAuthHelper
import com.quaralia.workplatform.util.WplLanguageUtil
import com.google.gson.JsonObject

open class ECToolApi : IECApi {
    open fun getAppParams(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.let {
            val json = JsonObject()

            json.addProperty(
                "sms-expire-time",
                LocalKVUtil.getConfigValue("sms-expire-time")
            )
            json.addProperty(
                "sso_url",
                LocalKVUtil.getConfigValue("sso_url")
            )

            it.invoke(ECCallbackGenerator.applySuccess(json))
        }
    }

    open fun getLanguageType(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.let {
            val json = JsonObject()
            json.addProperty("languagetype",WplLanguageUtil.getLocale())
            it.invokeSuccess(json)
        }
    }

    /**
     * The auth page's answer (h5://<mini_authorize>): the auth code the user granted goes to whoever opened
     * the page through WplAuthHelper.openAppletAuthPage.
     */
    open fun authResult(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A missing params object or a missing key gives null, which fails the check below just as
        // an empty string does.
        val authCode = params?.get("authcode")?.asString
        if (authCode.isNullOrEmpty()) {
            callback?.invokeFail("authcode is empty")
            return
        }
        val authCallback = WplAuthHelper.authCallback
        // The stored callback is cleared before it runs, so it fires at most once per opening of
        // the auth page; a later call finds null and only reports success.
        WplAuthHelper.authCallback = null
        authCallback?.invoke(authCode)
        callback?.invokeSuccess()
    }
}
