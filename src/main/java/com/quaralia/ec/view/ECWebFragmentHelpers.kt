package com.quaralia.ec.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.os.CountDownTimer
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.ec.floating.ECFloatingBean
import com.quaralia.ec.floating.ECFloatingHelper
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.ui.widget.dialog.factory.ECDialog
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The longest a page outside ECWebActivity shows its loading view before its content is shown anyway.
 */
private const val RENDER_TIMEOUT = 10_000L

fun createRenderTimer(fragment: ECWebFragment): CountDownTimer = object : CountDownTimer(RENDER_TIMEOUT, RENDER_TIMEOUT) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        fragment.viewModel.viewStateLiveData.postValue(ViewState.CONTENT)
    }
}

/**
 * What a provider that intercepts the H5 "more" menu calls to show it after all.
 */
fun interceptH5ShowMoreToolsCallback(fragment: ECWebFragment): () -> Unit = { fragment.showH5MoreTools() }

val updateCheckCancelCallback: (ECDialog) -> Unit = { it.dismiss() }

/**
 * Downloads the applet's new version and loads it.
 */
fun updateCheckConfirmCallback(fragment: ECWebFragment): (ECDialog) -> Unit = { dialog ->
    dialog.dismiss()
    val appId = fragment.appId
    if (!appId.isNullOrEmpty()) {
        fragment.viewModel.viewStateLiveData.postValue(ViewState.LOADING)
        fragment.viewModel.startLaunch(appId, fragment.pageUrl, false, force = true)
    }
}

/**
 * Puts the applet in the floating pool with its icon and a snapshot of its page.
 */
suspend fun addFloatingCoroutine(icon: String?, fragment: ECWebFragment, appId: String?, pageUrl: String?, detail: ECAppletDetailEntity?) {
    if (appId.isNullOrEmpty()) return
    val iconBitmap = withContext(Dispatchers.IO) {
        runCatching { URL(icon).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
    val webView = fragment.wvContainer
    val snapshot = if (webView.width > 0 && webView.height > 0) {
        Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.RGB_565).also { webView.draw(Canvas(it)) }
    } else null
    ECFloatingHelper.floatingPool[appId] = ECFloatingBean(appId, pageUrl, detail, iconBitmap, Bundle(fragment.arguments ?: Bundle()), snapshot).apply {
        this.webView = webView
    }
    ECFloatingHelper.updateFloatingIcons()
}
