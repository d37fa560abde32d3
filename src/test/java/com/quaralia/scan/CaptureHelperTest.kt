/*
 * Tests CaptureHelper from drawing a QR code to handing the read text to the callback given to
 * startScan. A drawn code is saved as PNG and reaches a capture page in one of two ways: as a file
 * path in CaptureHolderActivity.EXTRA_IMAGE, or through the picture picker that
 * CaptureHolderActivity starts. Either way the text must arrive exactly once.
 * CaptureHelper.scanning tracks an open scan: it stays true while the custom page reports no code,
 * and is false once the page delivers a code or is finished and destroyed.
 */
package com.quaralia.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.quaralia.app.R
import com.quaralia.waitFor
import com.quaralia.scan.custom.CustomCaptureActivity
import com.quaralia.scan.middleware.CaptureHolderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The query string and the non-ASCII characters check that both survive the round trip.
     */
    private val text = "https://127.0.0.1/app?id=42&name=扫码"

    /**
     * PNG is lossless, so the decoder sees exactly the modules that were drawn.
     */
    private fun png(bitmap: Bitmap) = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /** Starts a scan as its callers do; returns the capture page's intent and the codes its callback got. */
    private fun startScan(useCustomView: Boolean): Pair<Intent, MutableList<String>> {
        val codes = mutableListOf<String>()
        CaptureHelper.startScan(useCustomView) { codes.add(it) }
        // nextStartedActivity pops the latest intent the app started, here the page that startScan
        // launched; the list collects what the callback receives.
        return shadowOf(app).nextStartedActivity to codes
    }

    @Test
    fun codeDrawnIsReadBackAndAScannedPictureReachesTheCallback() {
        // A round trip through Base64 alone, with no page involved.
        assertEquals(text, CaptureHelper.decodeQRCodeFromBase64(app, CaptureHelper.generateQRCodeBase64(text)))

        val file = File(app.cacheDir, "qr.png").apply { writeBytes(png(CaptureHelper.generateQRCode(text)!!)) }
        val (intent, codes) = startScan(true)
        assertEquals(CustomCaptureActivity::class.java.name, intent.component!!.className)
        // With the image path set, the page decodes that file. The result may come after setup
        // returns, hence the waitFor.
        val page = Robolectric.buildActivity(CustomCaptureActivity::class.java, intent.putExtra(CaptureHolderActivity.EXTRA_IMAGE, file.path)).setup().get()
        waitFor { codes.isNotEmpty() }
        assertEquals(listOf(text), codes)
        assertTrue(page.isFinishing)
        // After delivering, the page finishes and scanning is reset, so a new scan can start.
        assertFalse(CaptureHelper.scanning)
    }

    @Test
    fun pickedPictureIsReadAndAPageLeftWithoutACodeEndsTheScan() {
        val (intent, codes) = startScan(false)
        // With useCustomView false the holder page opens and asks for a picture with
        // ACTION_GET_CONTENT.
        val holder = Robolectric.buildActivity(CaptureHolderActivity::class.java, intent).setup()
        val pick = shadowOf(holder.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = Uri.parse("content://media/picked/1")
        // Robolectric's content resolver serves the PNG for this uri, so the holder can read the
        // picked picture.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png(CaptureHelper.generateQRCode(text)!!)))
        shadowOf(holder.get()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor { codes.isNotEmpty() }
        assertEquals(listOf(text), codes)

        // a picture with no code: the custom page says so and stays; leaving it ends the scan
        val blank = File(app.cacheDir, "blank.png").apply { writeBytes(png(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888))) }
        val (custom, none) = startScan(true)
        val page = Robolectric.buildActivity(CustomCaptureActivity::class.java, custom.putExtra(CaptureHolderActivity.EXTRA_IMAGE, blank.path)).setup()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.scan_no_code), ShadowToast.getTextOfLatestToast())
        // While the page stays open after "no code", the scan still counts as running.
        assertTrue(CaptureHelper.scanning)
        page.get().finish()
        // scanning is checked only after both finish and destroy have run on the page.
        page.destroy()
        assertFalse(CaptureHelper.scanning)
        assertTrue(none.isEmpty())
        // The synchronous decoder returns null when the picture holds no code.
        assertNull(CaptureHelper.decodeQRCodeFromPathSync(app, blank.path))
    }
}
