/*
 * Stores the platform share parameters as their JSON text under one fixed local config key.
 */
package com.quaralia.ejs.epth5.db

import com.quaralia.core.util.LocalKVUtil
import com.google.gson.JsonObject

/**
 * Platform parameters shared with the H5 applications.
 */
object Epth5ShareDbUtil {
    const val KEY_PLATFORM_SHARE_PARAMS = "epth5_platform_share_params"

    fun savePlatformShareParams(params: JsonObject) =
        LocalKVUtil.setConfigValue(KEY_PLATFORM_SHARE_PARAMS, params.toString())
}
