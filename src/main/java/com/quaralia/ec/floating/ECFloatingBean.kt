package com.quaralia.ec.floating

import android.graphics.Bitmap
import android.os.Bundle
import com.quaralia.ec.core.bridge.ECWebView
import com.quaralia.ec.network.domain.ECAppletDetailEntity

/**
 * An applet in the floating pool: its page (arguments, kept WebView), icon and snapshot.
 */
class ECFloatingBean(
    val appId: String?,
    val pageUrl: String?,
    val detailEntity: ECAppletDetailEntity?,
    val icon: Bitmap?,
    var bundle: Bundle?,
    val bitmap: Bitmap?
) {
    var webView: ECWebView? = null
}
