/*
 * Implements the scan delegator by passing each call unchanged to CaptureHelper: it starts a scan
 * that reports its text to the callback, builds a QR code as a Bitmap or a Base64 string, and
 * decodes a QR code from an image path synchronously.
 */
package com.quaralia.ec.business.delegators

import android.content.Context
import android.graphics.Bitmap

import com.quaralia.ec.delegators.IECScanDelegator
import com.quaralia.scan.CaptureHelper
import com.google.gson.JsonObject

class ECDefaultScanDelegator : IECScanDelegator {

    override fun scan(context: Context, configs: JsonObject?, callback: (String) -> Unit) {
        // The context argument is not passed on; CaptureHelper receives only the configs and the
        // callback.
        CaptureHelper.startScan(extraConfigs = configs, callback = callback)
    }
    override fun generateQRCode(
        source: String,
        extraConfigs: JsonObject?,
    ): Bitmap? {
        return CaptureHelper.generateQRCode(source, extraConfigs)
    }

    override fun generateQRCodeBase64(source: String, extraConfigs: JsonObject?): String? {
        return CaptureHelper.generateQRCodeBase64(source, extraConfigs)
    }

    override fun decodeQRCodeFromPath(context: Context, path: String?): String? {
        return CaptureHelper.decodeQRCodeFromPathSync(context, path)
    }

}
