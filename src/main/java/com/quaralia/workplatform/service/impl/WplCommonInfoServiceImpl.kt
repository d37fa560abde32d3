package com.quaralia.workplatform.service.impl

import com.quaralia.app.R
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.workplatform.helper.WplLoginHelper
import org.json.JSONObject

/**
 * The app's common information, from its settings and the login state.
 */
class WplCommonInfoServiceImpl : ICommonInfoProvider {
    override fun getPlatformRestUrl(): String = EpointUtil.getApplication().getString(R.string.platform_url)

    override fun getAppKey(): String = EpointUtil.getApplication().getString(R.string.app_key)

    override fun isLogin(): Boolean = OkHttpUtil.getHeaderToken().isNotEmpty()

    override fun getUserInfo(): JSONObject = try {
        JSONObject(LocalKVUtil.getConfigValue(WplLoginHelper.KEY_USER_INFO))
    } catch (e: Exception) {
        JSONObject()
    }

    /**
     * The EMP parameters are the start parameters' keys, already stored one by one.
     */
    override fun initEMPParams() {}
}
