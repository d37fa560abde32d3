package com.quaralia.ec.core.launcher.domain

/**
 * An applet's plugin.json.
 * @param updateType "realtime", "silent" (default) or "nexttime"
 * @param indexURL the start page, "h5://<appId>/<path>.html"
 */
data class ECConfigBean(
    val version: String? = null,
    val updateType: String? = null,
    val indexURL: String? = null,
    val window: WindowBean? = null,
    val pages: List<PageBean>? = null
) {
    data class WindowBean(
        val navigationBarTitleText: String? = null,
        val navigationBarBackStyle: String? = null,
        val navigationBarGPSStyle: String? = null,
        val navigationBarBackgroundColor: String? = null
    )

    data class PageBean(val path: String? = null, val window: WindowBean? = null)
}
