/*
 * Encodes a bitmap as lossless PNG bytes in unwrapped Base64, and decodes such text back. A null
 * bitmap gives an empty string; bad Base64 or undecodable bytes give null.
 */
package com.quaralia.ec.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Bitmaps as Base64 PNG text and back.
 */
object ECBitmapUtil {
    fun bitmapToBase64(bitmap: Bitmap?): String {
        bitmap ?: return ""
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    fun base64ToBitmap(base64: String): Bitmap? = runCatching {
        Base64.decode(base64, Base64.NO_WRAP).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }.getOrNull()
}
