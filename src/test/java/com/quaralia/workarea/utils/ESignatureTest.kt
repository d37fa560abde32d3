/*
 * Tests the QR e-signature flow started from the home tab's scan button. setUp logs in, points the
 * weather, OAuth and e-signature URLs at the test server, loads the tab list and opens the tab.
 * scan draws a code holding the given JSON and passes it to the capture page as a file. A known
 * attachguid opens an AlertDialog pad titled with the applyername; a stroke and the positive
 * button upload a signed file, which the server records with SM2 and the certnum as signer. Other
 * tests check that an unknown attachment or a missing token opens no pad, and that the signing
 * test page opens only the test server's pages.
 */
package com.quaralia.workarea.utils

import android.app.AlertDialog
import cn.org.bjca.anysign.android.api.core.SignatureAPI
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.quaralia.ServerTest
import com.quaralia.allViews
import com.quaralia.openHomeTab
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.scan.CaptureHelper
import com.quaralia.scan.custom.CustomCaptureActivity
import com.quaralia.scan.middleware.CaptureHolderActivity
import com.quaralia.waitFor
import com.quaralia.workarea.R
import com.quaralia.workarea.project.view.WebTestActivity
import com.quaralia.workarea.project.view.XFBMainModuleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The QR e-signature: a code scanned on the home tab's top bar, the file signed on the pad, the signed file sent back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ESignatureTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var home: XFBMainModuleFragment

    @Before fun setUp() {
        logIn()
        for (key in listOf("ejs_weather_url", "ejs_wtUrl", "oauth-rest-url", "ejs_dzqpurl")) LocalKVUtil.setConfigValue(key, server.baseUrl() + "rest/mobile/")
        SystemApiCall.getTabList().blockingFirst()
        home = openHomeTab()
        // Clears toasts shown during setUp, so later checks see only the toasts of the test
        // itself.
        ShadowToast.reset()
    }

    /** Scans a QR code holding [text] from the top bar's scan button. */
    private fun scan(text: String): CustomCaptureActivity {
        // The click starts the scan; the capture page's intent is then found among the started
        // intents.
        home.topbarBinding.icScan.performClick()
        val png = ByteArrayOutputStream().also { CaptureHelper.generateQRCode(text)!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val file = File(app.cacheDir, "sign-qr.png").apply { writeBytes(png.toByteArray()) }
        // Pops started intents until the capture page's intent and discards the ones before it.
        val capture = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == CustomCaptureActivity::class.java.name }
        return Robolectric.buildActivity(CustomCaptureActivity::class.java, capture.putExtra(CaptureHolderActivity.EXTRA_IMAGE, file.path)).setup().get()
    }

    /**
     * The attachguid selects the file on the server, the applyername appears in the pad's title,
     * and the certnum becomes the signer id.
     */
    private fun code(attachguid: String) =
        """{"signchannel":"999999","applyername":"张三","attachguid":"$attachguid","certnum":"410101199001011234","v":"84","v1":"523","v2":"200","v3":"411","width":"120","height":"60"}"""

    /**
     * Down time and event time are both now, with meta state 0.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    @Test fun scannedCodeOpensThePadAndTheSignedFileIsUploaded() {
        scan(code("att-apply-001"))
        // The pad dialog opens after the code is handled, so the test waits for it to show.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("请张三签字", shadowOf(dialog).title.toString())
        val pad = dialog.window!!.decorView.allViews().filterIsInstance<SignatureAPI.SignaturePad>().first()
        // A down, move and up sequence draws one stroke, so the pad holds a signature before it is
        // confirmed.
        touch(pad, MotionEvent.ACTION_DOWN, 10f, 10f); touch(pad, MotionEvent.ACTION_MOVE, 80f, 40f); touch(pad, MotionEvent.ACTION_UP, 120f, 20f)
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("电子签名成功", ShadowToast.getTextOfLatestToast())
        // !! fails if the server recorded nothing for this attachment.
        val signed = server.signedFile("att-apply-001")!!
        assertEquals("SM2", signed["encAlg"].asString)
        assertEquals("410101199001011234", signed.getAsJsonArray("signatures")[0].asJsonObject["signerId"].asString)
    }

    @Test fun aFileNotFetchedOrALoggedOutScanOpensNoPad() {
        val capture = scan(code("att-unknown"))
        waitFor { capture.isFinishing } // the code is read and handed on
        // Twenty-five rounds of idle plus a 20 ms sleep, about half a second, give a late dialog
        // or toast time to appear before the checks for none.
        repeat(25) { shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        assertNull(ShadowToast.getTextOfLatestToast())

        // An empty token counts as logged out.
        LocalKVUtil.setConfigValue(OkHttpUtil.KEY_TOKEN, "")
        scan(code("att-apply-001"))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请登陆后再试", ShadowToast.getTextOfLatestToast())
        // Drains every started intent, so the next check sees only what goTest starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        CommUtils.goTest(home.requireActivity(), server.baseUrl() + "pages/qzmodel.html")
        // While logged out, goTest starts no page and shows a second toast, bringing the count to
        // 2.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test fun theSigningTestPageOpensNoOtherSiteWithItsInterface() {
        val page = server.baseUrl() + "pages/qzmodel.html"
        // With the test page URL stored, goTest loads that page even when given another URL.
        LocalKVUtil.setConfigValue("ejs_qzmodel_url", page)
        CommUtils.goTest(home.requireActivity(), "https://www.example.com/")
        val started = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == WebTestActivity::class.java.name }
        val web = Robolectric.buildActivity(WebTestActivity::class.java, started).setup().get().requireViewById<WebView>(R.id.webview)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // opens is true when the WebViewClient does not take over the load, leaving the page to
        // open in the web view.
        fun opens(url: String) = !shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url); override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = true; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>() })
        assertTrue(opens(server.baseUrl() + "pages/privacy.html"))
        assertFalse(opens("https://www.example.com/"))
    }
}
