/*
 * Groups string keys: WplParamsConstants holds config parameter names, including the sso_url key
 * that ECToolApi also reads, and the outer object holds cache keys for the tab list and start
 * parameters.
 */
package com.quaralia.workplatform.constants

object WplCacheKeyConstants {

    object WplParamsConstants{
        const val PARAMS_SSO_URL = "sso_url"

        const val PARAMS_DAILYRECORDS_LEVEL = "dailyrecords_level"

        const val PARAMS_EMP_VERSION = "empversion"

        const val PARAMS_HELPCENTER_BASEURL = "helpcenter_baseurl"

        /** 通知消息过期时间 **/
        const val PARAMS_NOTICE_DISAPPEAR_TIME = "notice-disappear-time"
    }


    /** H5首页tabList缓存 **/
    const val CACHE_TAB_LIST_KEY = "tab_list_"

    /** 启动参数：组件参数 **/
    const val CACHE_START_APP_PARAMS = "params_startappparams"

}
