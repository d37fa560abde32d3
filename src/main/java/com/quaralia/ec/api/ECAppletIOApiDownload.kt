/*
 * Downloads a file for a page on the IO dispatcher, then answers with its path on the caller's
 * dispatcher and can open the file. A file already at the target is reused unless a new download
 * is requested. Any thrown error becomes a failure answer carrying its message.
 */
package com.quaralia.ec.api

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.quaralia.core.util.io.FileUtil
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.core.launcher.domain.ECFileProgressBean
import com.quaralia.ec.core.utils.ECDownloader
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads [fileUrl] into [fileFolder]/[fileName] (a present file is kept unless [reDownloaded]),
 * answers {"path"} and opens the file when [openAfterComplete]; [onProgress] hears each chunk (on the IO thread).
 */
suspend fun downloadFileTask(
    fileFolder: String, fileName: String, reDownloaded: Boolean, fileUrl: String,
    callback: ((JsonObject) -> Unit)?, openAfterComplete: Boolean, lifecycleOwner: LifecycleOwner,
    onProgress: (ECFileProgressBean) -> Unit = {}
) {
    // runCatching inside withContext turns a download exception into a Result, so the answer and
    // opening below run after the IO switch returns.
    val result = withContext(Dispatchers.IO) {
        runCatching {
            val file = File(fileFolder, fileName)
            // Both branches give a path string: the downloader's return value, or the absolute
            // path of the existing file.
            if (reDownloaded || !file.exists()) ECDownloader.downloadToCustomPath(fileUrl, fileFolder, fileName, onProgress) else file.absolutePath
        }
    }
    result.onSuccess { path ->
        callback?.invokeSuccess(JsonObject().apply { addProperty("path", path) })
        if (openAfterComplete) {
            // The activity comes from a Fragment owner first, otherwise from the owner itself when
            // it is an Activity; the file is rebuilt from the answered path.
            FileUtil.doOpenFile((lifecycleOwner as? Fragment)?.activity ?: lifecycleOwner as? Activity, File(path))
        }
    }.onFailure { callback?.invokeFail(it.message ?: it.toString()) }
}
