/*
 * Downloads a URL into a named file with a blocking OkHttp call and reports progress after each
 * chunk is written.
 */
package com.quaralia.ec.core.utils

import com.quaralia.ec.core.launcher.domain.ECFileProgressBean
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads on the calling (IO) thread.
 */
object ECDownloader {

    /**
     * One client is shared by all downloads and is created on first use.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Saves [url] as [folder]/[fileName], replacing an older file, and returns its path.
     */
    fun downloadToCustomPath(url: String?, folder: String, fileName: String, onProgress: (ECFileProgressBean) -> Unit): String {
        val file = File(folder, fileName)
        file.parentFile?.mkdirs()
        // A null url throws before any request is made, though the parent folders have already
        // been created.
        client.newCall(Request.Builder().url(url ?: throw IOException("empty download url")).build()).execute().use { response ->
            val body = response.body()
            // A non-2xx response throws before the file is opened, so an earlier file of that name
            // is left as it was.
            if (!response.isSuccessful || body == null) throw IOException("download failed: ${response.code()} $url")
            val total = body.contentLength()
            var current = 0L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        current += read
                        // contentLength is -1 when unknown, so percent then stays 0; e.g. 512 of
                        // 2048 bytes gives 25.0.
                        onProgress(ECFileProgressBean(current, total, if (total > 0) current * 100f / total else 0f))
                    }
                }
            }
        }
        return file.absolutePath
    }
}
