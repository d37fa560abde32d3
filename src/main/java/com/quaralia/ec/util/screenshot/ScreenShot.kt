/*
 * One shared instance captures one WebView. initFromH5 stores the view, the target file
 * (folder/name) and the callback; captureScreenWebView then draws the view onto a white bitmap,
 * writes it as JPEG at quality 90, and reports the file, or null on any failure. The view and
 * callback are cleared after each capture, so initFromH5 must precede every capture.
 */
package com.quaralia.ec.util.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.webkit.WebView
import java.io.File

/**
 * A screenshot of a page's WebView, saved as JPEG.
 */
class ScreenShot private constructor() {

    private var webView: WebView? = null
    private var file: File? = null
    private var callback: ((File?) -> Unit)? = null

    /**
     * @param removeBar "1" leaves the status bar out (only the WebView is drawn either way)
     */
    fun initFromH5(webView: WebView, folder: String, removeBar: String, name: String, activity: Activity?, callback: (File?) -> Unit): ScreenShot {
        this.webView = webView
        this.file = File(folder, name)
        this.callback = callback
        return this
    }

    fun captureScreenWebView() {
        val view = webView
        val target = file
        val result = runCatching {
            // A zero width or height is raised to 1 so that createBitmap does not throw on a view
            // that is not laid out yet.
            val bitmap = Bitmap.createBitmap(view!!.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply { drawColor(Color.WHITE) }.also { view.draw(it) }
            target!!.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            target
        }.getOrNull()
        callback?.invoke(result)
        webView = null
        callback = null
    }

    companion object {
        private val shared by lazy { ScreenShot() }

        @JvmStatic
        fun getInstance(): ScreenShot = shared
    }
}
