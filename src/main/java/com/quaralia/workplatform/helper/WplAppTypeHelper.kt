package com.quaralia.workplatform.helper

import com.quaralia.core.util.LocalKVUtil

/**
 * The app type from the start parameters: "1" is a public app, anything else an internal one.
 */
object WplAppTypeHelper {
    private const val KEY_APP_TYPE = "apptype"

    fun setAppType(type: String) = LocalKVUtil.setConfigValue(KEY_APP_TYPE, type)

    fun isPublicApp(): Boolean = "1" == LocalKVUtil.getConfigValue(KEY_APP_TYPE)
}
