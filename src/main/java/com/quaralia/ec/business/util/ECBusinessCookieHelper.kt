package com.quaralia.ec.business.util

import android.webkit.CookieManager
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.util.LocalKVUtil

/**
 * Pages authorised by cookie: the user's token is set as a cookie of the "oauth-rest-path" address.
 */
object ECBusinessCookieHelper {

    /**
     * @return the URL to load
     */
    fun setCookies(url: String?): String? {
        val cookieUrl = LocalKVUtil.getConfigValue("oauth-rest-path")
        val token = OkHttpUtil.getHeaderToken()
        if (cookieUrl.isNotEmpty() && token.isNotEmpty()) {
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                setCookie(cookieUrl, "Authorization=$token")
                flush()
            }
        }
        return url
    }
}
