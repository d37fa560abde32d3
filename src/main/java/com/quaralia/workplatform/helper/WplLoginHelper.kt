package com.quaralia.workplatform.helper

import com.quaralia.app.R
import com.quaralia.app.restapi.FrameApiCall
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.rxjava.interceptor.Transformer
import com.quaralia.core.rxjava.observer.CustomDataTransformer
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.LocalKVUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The login state: the token saved at login and the user fetched with it.
 */
object WplLoginHelper {
    const val KEY_USER_INFO = "user_info"
    private const val KEY_LOGIN_FINISH = "login_finish"

    /**
     * True when the business side keeps the login state itself (setting wpl_post_login).
     */
    fun isPostLogin(): Boolean = "1" == EpointUtil.getApplication().getString(R.string.wpl_post_login)

    /**
     * True once the token is saved and the user info fetched.
     */
    fun isLoginFinish(): Boolean = "1" == LocalKVUtil.getConfigValue(KEY_LOGIN_FINISH)

    /**
     * Saves the token JSON of a login ({access_token, ...}); a JSON without access_token fails.
     */
    fun savaToke(tokenJson: String, callBack: SimpleCallBack<JsonObject>?) {
        val token = try {
            JsonParser.parseString(tokenJson).asJsonObject
        } catch (e: Exception) {
            null
        }
        if (token == null || !token.has("access_token")) {
            callBack?.onFailure(-1, "token invalid", null)
            return
        }
        LocalKVUtil.setConfigValue(OkHttpUtil.KEY_TOKEN, tokenJson)
        LocalKVUtil.setConfigValue(KEY_LOGIN_FINISH, "0")
        callBack?.onResponse(token)
    }

    /**
     * Saves the token when one is given, then fetches and stores the user info, which finishes the login.
     */
    fun saveTokeAndGetInfo(tokenJson: String, callBack: SimpleCallBack<JsonObject>?) {
        if (tokenJson.isNotEmpty()) {
            var saved = false
            savaToke(tokenJson, object : SimpleCallBack<JsonObject> {
                override fun onResponse(obj: JsonObject?) {
                    saved = true
                }

                override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
                    callBack?.onFailure(code, errorText, data)
                }
            })
            if (!saved) return
        }
        FrameApiCall.getUserInfo()
            .compose(object : CustomDataTransformer<JsonObject, JsonObject>() {
                override fun handleCustomData(data: JsonObject): JsonObject = data
            })
            .compose(Transformer.switchSchedulers())
            .subscribe({
                LocalKVUtil.setConfigValue(KEY_USER_INFO, it.toString())
                LocalKVUtil.setConfigValue(KEY_LOGIN_FINISH, "1")
                callBack?.onResponse(it)
            }, {
                callBack?.onFailure(-1, it.message, null)
            })
    }
}
