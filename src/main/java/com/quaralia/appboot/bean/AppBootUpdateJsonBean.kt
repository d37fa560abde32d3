package com.quaralia.appboot.bean

/**
 * The update JSON: where the repair package can be downloaded.
 */
class AppBootUpdateJsonBean(var pluginApkDownloadUrl: String? = null)
