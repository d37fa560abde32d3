/*
 * Extracts an applet zip into a folder named by app id under the temp folder and reports progress
 * after each entry.
 */
package com.quaralia.ec.core.utils

import com.quaralia.ec.constants.ECAppletConstants
import com.quaralia.ec.core.launcher.domain.ECFileProgressBean
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Unzips applet packages.
 */
object ECUnZipper {

    /**
     * Unzips [zip] into a fresh <temp folder>/<appId>/ and returns that folder.
     */
    fun unzip(zip: String, appId: String, onProgress: (ECFileProgressBean) -> Unit): String {
        val target = File(ECAppletConstants.Launcher.EC_TMP_FOLDER, appId)
        // Clearing first means no files from an earlier unzip of the same app remain.
        target.deleteRecursively()
        target.mkdirs()
        ZipFile(zip).use { zipFile ->
            val entries = zipFile.entries().toList()
            entries.forEachIndexed { index, entry ->
                val out = File(target, entry.name)
                // Rejects entries whose resolved path leaves the target, such as names with ../.
                // The appended separator also stops a sibling like /a/app2 from passing for target
                // /a/app.
                if (!out.canonicalPath.startsWith(target.canonicalPath + File.separator)) throw IOException("bad zip entry ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zipFile.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
                // Progress counts entries, not bytes; e.g. the 3rd of 4 entries reports 75.0. An
                // empty zip never reaches this line.
                onProgress(ECFileProgressBean(index + 1L, entries.size.toLong(), (index + 1) * 100f / entries.size))
            }
        }
        return target.absolutePath
    }
}
