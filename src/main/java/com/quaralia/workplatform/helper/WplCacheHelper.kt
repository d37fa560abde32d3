package com.quaralia.workplatform.helper

import com.quaralia.app.R
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.workplatform.constants.WplCacheKeyConstants

/**
 * The start parameters and tab list cached for the next start, per app key.
 */
object WplCacheHelper {
    private fun appKey() = EpointUtil.getApplication().getString(R.string.app_key)

    private fun appParamsKey() = appKey() + "_" + WplCacheKeyConstants.CACHE_START_APP_PARAMS

    private fun tabListKey() = WplCacheKeyConstants.CACHE_TAB_LIST_KEY + appKey()

    fun checkAppParamsCache(): Boolean = LocalKVUtil.getConfigValue(appParamsKey()).isNotEmpty()

    /**
     * Stores the new params; true when they differ from the old ones, so their keys are to be written.
     */
    fun setAppParamsCache(newParams: String, oldParams: String): Boolean {
        LocalKVUtil.setConfigValue(appParamsKey(), newParams)
        return newParams != oldParams
    }

    fun checkTabListCache(): Boolean = LocalKVUtil.getConfigValue(tabListKey()).isNotEmpty()

    fun getTabListCache(): String = LocalKVUtil.getConfigValue(tabListKey())

    fun setTabListCache(tabList: String) = LocalKVUtil.setConfigValue(tabListKey(), tabList)
}
