/*
 * Deletes the app's cache directory and both WebView cache databases; clearCache runs this on
 * Dispatchers.IO.
 */
package com.quaralia.ec.api

import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.io.FileUtil

import java.io.File

internal fun clearAppCache() {
    // 清除应用缓存
    FileUtil.deleteFile(File(EpointUtil.getApplication().cacheDir.absolutePath))

    // 清除webview内部缓存
    EpointUtil.getApplication().deleteDatabase("webview.db")
    EpointUtil.getApplication().deleteDatabase("webviewCache.db")
}
