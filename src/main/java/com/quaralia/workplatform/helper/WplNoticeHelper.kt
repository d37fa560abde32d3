package com.quaralia.workplatform.helper

import com.quaralia.core.util.LocalKVUtil

/**
 * The notice page last opened, so a notice is not shown again while its page is open.
 */
object WplNoticeHelper {
    private const val KEY_PAGE_URL_TAG = "notice_page_url_tag"

    fun setPageUrlTag(url: String?) = LocalKVUtil.setConfigValue(KEY_PAGE_URL_TAG, url)

    fun getPageUrlTag(): String = LocalKVUtil.getConfigValue(KEY_PAGE_URL_TAG)
}
