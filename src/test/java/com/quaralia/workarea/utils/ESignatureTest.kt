package com.quaralia.workarea.utils

import android.app.AlertDialog
import cn.org.bjca.anysign.android.api.core.SignatureAPI
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonParser
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.app.view.MainActivity
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.scan.CaptureHelper
import com.quaralia.scan.custom.CustomCaptureActivity
import com.quaralia.scan.middleware.CaptureHolderActivity
import com.quaralia.stub.PlatformServer
import com.quaralia.workarea.project.view.XFBMainModuleFragment
import com.quaralia.workplatform.helper.WplLoginHelper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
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
class ESignatureTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PlatformServer
    private lateinit var home: XFBMainModuleFragment

    @Before fun setUp() {
        server = PlatformServer.start(8089)
        logIn()
        for (key in listOf("ejs_weather_url", "ejs_wtUrl", "oauth-rest-url", "ejs_dzqpurl")) LocalKVUtil.setConfigValue(key, server.baseUrl() + "rest/mobile/")
        SystemApiCall.getTabList().blockingFirst()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.fragments.any { it is XFBMainModuleFragment } }
        home = main.supportFragmentManager.fragments.first { it is XFBMainModuleFragment } as XFBMainModuleFragment
        ShadowToast.reset()
    }

    private fun logIn() {
        val body = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "rest/mobile/frame/mobileappclient/mobilelogin")
            .post(FormBody.Builder().add("params", """{"username":"zhangsan","password":"123456","loadtype":"0","usertype":"P"}""").build())
            .build()).execute().body()!!.string()
        WplLoginHelper.savaToke(JsonParser.parseString(body).asJsonObject["custom"].toString(), null)
    }

    @After fun tearDown() = server.stop()

    private fun waitFor(cond: () -> Boolean) {
        repeat(250) { if (cond()) return; shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** Scans a QR code holding [text] from the top bar's scan button. */
    private fun scan(text: String) {
        home.topbarBinding.icScan.performClick()
        val png = ByteArrayOutputStream().also { CaptureHelper.generateQRCode(text)!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val file = File(app.cacheDir, "sign-qr.png").apply { writeBytes(png.toByteArray()) }
        val capture = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == CustomCaptureActivity::class.java.name }
        Robolectric.buildActivity(CustomCaptureActivity::class.java, capture.putExtra(CaptureHolderActivity.EXTRA_IMAGE, file.path)).setup()
    }

    private fun code(attachguid: String) =
        """{"signchannel":"999999","applyername":"张三","attachguid":"$attachguid","certnum":"410101199001011234","v":"84","v1":"523","v2":"200","v3":"411","width":"120","height":"60"}"""

    private fun <T : View> find(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    @Test fun scannedCodeOpensThePadAndTheSignedFileIsUploaded() {
        scan(code("att-apply-001"))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("请张三签字", shadowOf(dialog).title.toString())
        val pad = find(dialog.window!!.decorView, SignatureAPI.SignaturePad::class.java)!!
        touch(pad, MotionEvent.ACTION_DOWN, 10f, 10f); touch(pad, MotionEvent.ACTION_MOVE, 80f, 40f); touch(pad, MotionEvent.ACTION_UP, 120f, 20f)
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("电子签名成功", ShadowToast.getTextOfLatestToast())
        val signed = server.signedFile("att-apply-001")!!
        assertEquals("SM2", signed["encAlg"].asString)
        assertEquals("410101199001011234", signed.getAsJsonArray("signatures")[0].asJsonObject["signerId"].asString)
    }

    @Test fun aFileNotFetchedOrALoggedOutScanOpensNoPad() {
        scan(code("att-unknown"))
        repeat(25) { shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        assertNull(ShadowToast.getTextOfLatestToast())

        LocalKVUtil.setConfigValue(OkHttpUtil.KEY_TOKEN, "")
        scan(code("att-apply-001"))
        assertEquals("请登陆后再试", ShadowToast.getTextOfLatestToast())
        while (shadowOf(app).nextStartedActivity != null) Unit
        CommUtils.goTest(home.requireActivity(), server.baseUrl() + "pages/qzmodel.html")
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }
}
