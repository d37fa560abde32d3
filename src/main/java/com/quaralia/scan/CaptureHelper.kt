/*
 * Wraps the HMS Scan Kit for three jobs: opening a scan screen, drawing a code into a Bitmap, and
 * reading a code back from a file path, an HTTP(S) URL, a Bitmap or a Base64 string. startScan
 * keeps the caller's callback in globalCallback and raises scanning before it launches an
 * Activity. Both fields are internal, so other code in the module can reach them. Every decode
 * entry point ends in ScanUtil.decodeWithBitmap with default analyzer options and keeps only the
 * first result's originalValue. generateQRCodeBase64 passes the Bitmap from generateQRCode to
 * bitmapToBase64, which recycles it after encoding.
 */
package com.quaralia.scan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.webkit.URLUtil

import com.quaralia.core.util.EpointUtil
import com.quaralia.scan.custom.CustomCaptureActivity
import com.quaralia.scan.middleware.CaptureHolderActivity
import com.google.gson.JsonObject
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions

import io.reactivex.Observable

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL

/***
 * 扫码，生成二维码
 */
object CaptureHelper {

    // 是否正在扫码
    internal var scanning = false
    // 扫码回调
    internal var globalCallback: ((String) -> Unit)? = null

    /**
     * 扫码
     * @param useCustomView 是否使用自定义界面
     * @param extraConfigs 自定义界面功能配置
     * @param callback 扫码结果
     */
    fun startScan(useCustomView: Boolean = true, extraConfigs: JsonObject? = null, callback: (String) -> Unit) {
        // While scanning is true, a second call returns without launching a screen and without
        // replacing the stored callback; within this object only this method sets the flag.
        if (scanning) return

        scanning = true
        globalCallback = callback
        val activityClass = if (useCustomView) CustomCaptureActivity::class.java else CaptureHolderActivity::class.java

        val app = EpointUtil.getApplication()
        // The Activity is started from the Application context, not from an Activity, and Android
        // allows that only with FLAG_ACTIVITY_NEW_TASK, which is added below.
        app.startActivity(Intent(EpointUtil.getApplication(), activityClass).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Each top-level key of extraConfigs becomes a String extra through asString, so a
            // JSON number 5 arrives as the extra "5". With no extraConfigs the Intent carries no
            // extras.
            extraConfigs?.let {
                val bundle = Bundle()
                extraConfigs.keySet().forEach { key ->
                    bundle.putString(key, extraConfigs.get(key)?.asString)
                }
                putExtras(bundle)
            }
        })
    }

    /**
     * 生成代表二维码的Bitmap对象
     * @param source 字符串数据，如果为空不会崩溃
     * @param extraConfigs 配置信息：大小、颜色、背景色、边距、类型
     * @return 生成二维码，失败时候返回NULL
     */
    fun generateQRCode(source: String, extraConfigs: JsonObject? = null): Bitmap? {
        // Each option falls back on its own when extraConfigs or its key is absent: a 1-pixel
        // margin, black on white, the QR code type, and 700 by 700 pixels.
        val margin = extraConfigs?.get("margin")?.asInt ?: 1
        val color = run {
            val string = extraConfigs?.get("color")?.asString ?: ""
            try {
                // A missing color key yields an empty string, which parseColor rejects, so the
                // catch supplies black; any unparseable value takes the same path.
                Color.parseColor(string)
            } catch (e: Exception) {
                Color.BLACK
            }
        }
        val bgColor = run {
            val string = extraConfigs?.get("bgColor")?.asString ?: ""
            try {
                Color.parseColor(string)
            } catch (e: Exception) {
                Color.WHITE
            }
        }
        val type = extraConfigs?.get("type")?.asInt ?: HmsScan.QRCODE_SCAN_TYPE
        val width = extraConfigs?.get("width")?.asInt ?: 700
        val height = extraConfigs?.get("height")?.asInt ?: 700
        // 创建配置对象
        val options = HmsBuildBitmapOption.Creator()
            .setBitmapMargin(margin)//设置二维码的边距，单位:像素
            .setBitmapColor(color)//设置二维码的颜色
            .setBitmapBackgroundColor(bgColor)//设置二维码的背景颜色
            .create()
        // 生成图片
        return try {
            // Any exception thrown while building is printed and turned into a null result, so
            // callers must handle null.
            ScanUtil.buildBitmap(source, type, width, height, options)
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    /**
     * 生成代表二维码的Bitmap对象，获取base64格式
     * @param source 字符串数据，如果为空不会崩溃
     * @param extraConfigs 配置信息：大小、颜色、背景色、边距、类型
     * @return 生成二维码base64，失败时候返回NULL
     */
    fun generateQRCodeBase64(source: String, extraConfigs: JsonObject? = null): String? {
        // A null Bitmap from generateQRCode comes through bitmapToBase64 as null.
        return bitmapToBase64(generateQRCode(source, extraConfigs))
    }

    /**
     * 同步从路径获取扫码结果
     * @param context 上下文
     * @param path 图片路径，仅仅支持本地Local File Path（路径）和HTTP（S）协议网络路径
     * @return 扫码结果
     */
    fun decodeQRCodeFromPathSync(context: Context, path: String?): String? {
        if (path.isNullOrEmpty()) return null
        // A URL is fetched on the calling thread with a 5000 ms connect timeout and decoded at
        // full size; any other string is treated as a local file path.
        val bitmap = if (URLUtil.isHttpsUrl(path) || URLUtil.isHttpUrl(path)) {
            val url = URL(path)
            val openConnection = url.openConnection()
            openConnection.connectTimeout = 5000
            BitmapFactory.decodeStream(openConnection.getInputStream())
        } else {
            val options = BitmapFactory.Options()
            // This first pass only reads the image size into options.outHeight and allocates no
            // pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            options.inJustDecodeBounds = false
            // The sample size scales the image toward about 200 pixels high. An outHeight of 1000
            // gives 1000/200 = 5. An outHeight of 150 gives 0, which takeIf rejects, so 1 is used.
            // A file that fails to decode leaves outHeight at -1, which also ends at 1.
            val realHeight = 200
            //设置采样率
            options.inSampleSize = (options.outHeight / realHeight.toFloat()).toInt().takeIf { it > 0 } ?: 1
            BitmapFactory.decodeFile(path, options)
        }
        // A null Bitmap from either branch gives null here. Exceptions from URL or file access are
        // not caught and reach the caller.
        return decodeQRCodeFromBitmap(context, bitmap)
    }

    /**
     * 从路径获取扫码结果
     * @param context 上下文
     * @param path 图片路径，仅仅支持本地Local File Path（路径）和HTTP（S）协议网络路径
     * @return 扫码结果
     */
    fun decodeQRCodeFromPath(context: Context, path: String?): Observable<String> {
        // A null or empty path gives an Observable that completes without emitting anything.
        if (path.isNullOrEmpty()) return Observable.empty()
        // No scheduler is applied, so the download and decode run lazily on the subscribing
        // thread, and any thrown exception becomes onError.
        return Observable.just(path)
            .map { url ->
                if (URLUtil.isHttpsUrl(path) || URLUtil.isHttpUrl(path)) {
                    val net = URL(url)
                    val openConnection = net.openConnection()
                    openConnection.connectTimeout = 5000
                    // If decoding yields null, RxJava 2's map rejects the null value, and the
                    // stream ends with an error instead of reaching concatMap.
                    BitmapFactory.decodeStream(openConnection.getInputStream())
                } else {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(path, options)
                    options.inJustDecodeBounds = false
                    val realHeight = 200
                    //设置采样率
                    options.inSampleSize = (options.outHeight / realHeight.toFloat()).toInt().takeIf { it > 0 } ?: 1
                    BitmapFactory.decodeFile(path, options)
                }
            }
            .concatMap { bitmap ->
                val decode = decodeQRCodeFromBitmap(context, bitmap)
                // An image with no readable code becomes an error rather than an empty emission,
                // so a subscriber gets either exactly one value or an error.
                if (decode.isNullOrEmpty()) {
                    Observable.error(Exception("empty decoded"))
                } else {
                    Observable.just(decode)
                }
            }
    }

    /**
     * 从位图中获取扫码结果
     * @param context 上下文
     * @param bitmap 图片位图对象
     * @return 扫码结果
     */
    fun decodeQRCodeFromBitmap(context: Context, bitmap: Bitmap?): String? {
        bitmap ?: return null
        val options = HmsScanAnalyzerOptions.Creator()
            .create()
        // Only the first detected code is returned, even when the image holds several. An empty
        // array or a null first entry gives null.
        ScanUtil.decodeWithBitmap(context, bitmap, options)?.takeIf { it.isNotEmpty() && it[0] != null }?.let {
            return it[0].originalValue
        }
        return null
    }

    /**
     * 从Base64中获取扫码结果
     * @param context 上下文
     * @param base64Str 图片Base64字符串
     * @return 扫码结果
     */
    fun decodeQRCodeFromBase64(context: Context?, base64Str: String?): String? {
        context ?: return null
        base64Str ?: return null
        if (base64Str.isEmpty()) return null
        // Malformed Base64 and any exception thrown while decoding are caught, printed and
        // reported as null.
        return try {
            val bitmap = base64ToBitmap(base64Str)
            val options = HmsScanAnalyzerOptions.Creator()
                .create()
            ScanUtil.decodeWithBitmap(context, bitmap, options)
                ?.takeIf { it.isNotEmpty() && it[0] != null }?.let {
                    return it[0].originalValue
                }
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun bitmapToBase64(bitmap: Bitmap?): String? {
        return bitmap?.let {
            val builder = StringBuilder()
            val outputStream = ByteArrayOutputStream()
            try {
                // The JPEG is written at quality 100. If an IOException occurs, the builder stays
                // empty and the result is the data URI prefix with no payload.
                it.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
                outputStream.close()
                builder.append(Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP))
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // The input Bitmap is recycled whether or not encoding succeeded, so the caller
                // cannot draw or reuse it afterwards.
                it.recycle()
                System.gc()
            }
            "data:image/jpeg;base64,$builder"
        }
    }

    private fun base64ToBitmap(base64Str: String): Bitmap? {
        // The form bitmapToBase64 gives: standard Base64, with or without its "data:...;base64," prefix.
        val decode = Base64.decode(base64Str.substringAfter("base64,"), Base64.DEFAULT)
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decode, 0, decode.size)
    }
}
