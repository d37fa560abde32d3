package com.quaralia.workplatform.helper

import com.quaralia.core.util.LocalKVUtil
import com.quaralia.workplatform.constants.WplCacheKeyConstants

object WplRestApiUrlHelper {
    /**
     * The help centre's REST base, from the start parameters.
     */
    fun getHelpCenterRestUrl(): String =
        LocalKVUtil.getConfigValue(WplCacheKeyConstants.WplParamsConstants.PARAMS_HELPCENTER_BASEURL)
}
