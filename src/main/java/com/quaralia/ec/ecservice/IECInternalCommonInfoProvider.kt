package com.quaralia.ec.ecservice

import com.quaralia.ec.ecservice.base.IECServiceProvider
import org.json.JSONObject

/**
 * What the container needs to know of the platform and its user.
 */
interface IECInternalCommonInfoProvider : IECServiceProvider {
    fun getPlatformRestUrl(): String?

    /**
     * The request security type and its parameters.
     */
    fun getSecurityParam(): Pair<Int, Array<String>>?

    fun getUserInfo(): JSONObject?

    fun isLogin(): Boolean
}
