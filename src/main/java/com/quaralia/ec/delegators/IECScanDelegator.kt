package com.quaralia.ec.delegators

import android.content.Context
import android.graphics.Bitmap
import com.google.gson.JsonObject

/**
 * 扫码delegator：提供扫码能力
 */
interface IECScanDelegator {
    /**
     * 扫码
     */
    fun scan(context: Context, configs: JsonObject?, callback: (String) -> Unit)

    /**
     * 本地图片解析出二维码
     */
    fun decodeQRCodeFromPath(context: Context, path: String?): String?

    /**
     * 生成二维码：string
     */
    fun generateQRCode(source: String, extraConfigs: JsonObject? = null): Bitmap?

    /**
     * 生成二维码：string的base64
     */
    fun generateQRCodeBase64(source: String, extraConfigs: JsonObject? = null): String?
}
