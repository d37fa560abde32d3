package com.quaralia.ec.view.weex

import android.content.res.AssetManager
import com.quaralia.core.util.EpointUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the applet bundled with the app under assets/[assetPath] into [appDirectory] when that folder
 * is absent, then calls [callback] (on the caller's dispatcher).
 */
suspend fun checkLocalAppletReadyTask(assetPath: String, appDirectory: String, callback: () -> Unit) {
    withContext(Dispatchers.IO) {
        val target = File(appDirectory)
        if (!target.exists()) {
            copyAssets(EpointUtil.getApplication().assets, assetPath.trimEnd('/'), target)
        }
    }
    callback()
}

private fun copyAssets(assets: AssetManager, path: String, target: File) {
    val children = assets.list(path).orEmpty()
    if (children.isEmpty()) {
        target.parentFile?.mkdirs()
        assets.open(path).use { input -> target.outputStream().use { input.copyTo(it) } }
    } else {
        target.mkdirs()
        children.forEach { copyAssets(assets, "$path/$it", File(target, it)) }
    }
}
