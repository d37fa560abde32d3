/*
 * On each media change, queries the store sorted by DATE_ADDED descending, so the first row is the
 * newest image. It reports that image's path when the path holds a screenshot keyword and the
 * image was added within the last ten seconds.
 */
package com.quaralia.epointscreenshot.observer

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import com.quaralia.epointscreenshot.impl.OnScreenShotListener

/**
 * Looks at the newest image of a media store after each change and reports it when it is a
 * screenshot taken just now.
 */
class MediaContentObserverImpl(
    private val context: Context,
    uri: Uri,
    handler: Handler,
    private val listener: OnScreenShotListener?
) : MediaContentObserver(uri, handler) {

    override fun handleMediaContentChange(mContentUri: Uri) {
        context.contentResolver.query(
            mContentUri,
            arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED),
            null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return
            val path = cursor.getString(0) ?: return
            val addedSeconds = cursor.getLong(1)
            // DATE_ADDED is in seconds, so the clock is divided by 1000. For example, an image
            // added at 1000 s passes when checked at 1008 s, but not at 1011 s.
            if (isScreenShot(path) && System.currentTimeMillis() / 1000 - addedSeconds <= MAX_AGE_SECONDS) {
                listener?.onShot(path)
            }
        }
    }

    private fun isScreenShot(path: String): Boolean {
        val lower = path.lowercase()
        // The whole lowercased path is matched, so a folder named Screenshots also counts.
        return KEYWORDS.any { lower.contains(it) }
    }

    companion object {
        private const val MAX_AGE_SECONDS = 10
        private val KEYWORDS = listOf("screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图")
    }
}
