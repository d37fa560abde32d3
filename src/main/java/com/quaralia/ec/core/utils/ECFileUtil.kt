package com.quaralia.ec.core.utils

import android.content.Context
import android.graphics.Bitmap
import com.quaralia.core.util.EpointUtil
import java.io.File

/**
 * Files of the applet container.
 */
object ECFileUtil {

    /**
     * Where pages' downloads go.
     */
    fun getAttachFolder(): String = File(EpointUtil.getApplication().filesDir, "ec/attach").apply { mkdirs() }.absolutePath

    fun getTempFolder(): String = File(EpointUtil.getApplication().cacheDir, "ec").apply { mkdirs() }.absolutePath

    /**
     * Copies folder [from] over [to] (the old content of [to] removed first).
     */
    fun syncCopyFolder(from: String, to: String) {
        File(to).deleteRecursively()
        File(from).copyRecursively(File(to), overwrite = true)
    }

    /**
     * Saves the bitmap as a JPEG in the cache and returns its path.
     */
    fun saveBitmapToCache(context: Context, bitmap: Bitmap): String {
        val file = File(File(context.cacheDir, "ec").apply { mkdirs() }, "${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}
