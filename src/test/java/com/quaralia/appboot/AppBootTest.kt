/*
 * Tests the boot-page check at start against the stub server. An unlisted version goes on with a
 * reason. A stalled check server is given up on in time. A listed version opens the boot page,
 * whose continue command lets the start go on to the hot start.
 */
package com.quaralia.appboot

import android.app.Activity
import android.os.Looper.getMainLooper
import androidx.fragment.app.FragmentActivity
import com.quaralia.ServerTest
import com.quaralia.appboot.view.AppBootWebActivity
import com.quaralia.workarea.project.view.SyddShowPrivacyAgreementDialog
import com.quaralia.workplatform.features.init.WplInitActivity
import com.quaralia.workplatform.features.init.WplInitViewModel
import com.quaralia.waitFor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AppBootTest : ServerTest() {
    /**
     * Agreeing to the privacy terms up front keeps the consent dialog from holding up the start.
     */
    @Before
    fun agreePrivacy() = SyddShowPrivacyAgreementDialog.changeDataState(true)

    @Test
    fun checkOfAnUnlistedVersionContinues() {
        WplInitViewModel().initAppBoot()
        val reasons = mutableListOf<String?>()
        AppBootHelper.checkBoot(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()) { reasons.add(it) }
        waitFor { reasons.isNotEmpty() }
        assertEquals(listOf("version not found in appboot >> check boot json"), reasons)
    }

    @Test
    fun slowCheckServerIsGivenUpAfterOneSecond() {
        // a check server that sends its body a byte every 400 ms (8 s in all)
        val slow = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // Serves one connection on a daemon thread so it cannot keep the JVM alive. The declared
        // 20 bytes at 400 ms each take 8 s. runCatching swallows the write error once the client
        // has gone.
        thread(isDaemon = true) {
            runCatching {
                slow.accept().use { s ->
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20\r\n\r\n".toByteArray())
                    repeat(20) { s.getOutputStream().write(' '.code); s.getOutputStream().flush(); Thread.sleep(400) }
                }
            }
            slow.close()
        }
        WplInitViewModel().initAppBoot()
        // Points the check at the slow server instead of the stub.
        AppBootHelper.checkJsonUrl = "http://127.0.0.1:${slow.localPort}/appboot"
        val reasons = mutableListOf<String?>()
        val start = System.currentTimeMillis()
        AppBootHelper.checkBoot(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()) { reasons.add(it) }
        waitFor { reasons.isNotEmpty() }
        // The bound is well under the 8 s the body needs, so the check must have ended without
        // reading all of it.
        assertTrue(System.currentTimeMillis() - start < 4000)
    }

    @Test
    fun listedVersionShowsTheBootPageWhoseContinueGoesOnWithTheStart() {
        // Lists the app version at the stub, so the start must show the boot page.
        server.listAppBootVersion("1.0.0")
        val init = Robolectric.buildActivity(WplInitActivity::class.java).setup().get()
        waitFor { shadowOf(init).peekNextStartedActivityForResult() != null }
        val boot = shadowOf(init).nextStartedActivityForResult.intent
        val link = boot.getStringExtra("linkUrl")!!
        assertEquals(server.baseUrl() + "pages/appboot.html", link)
        // No hot start has happened yet: the start is waiting for the boot page's result.
        assertEquals(0, server.hotStartCount())

        // the page's continue command, as its button posts it (Robolectric's WebView runs no JS)
        val page = OkHttpClient().newCall(Request.Builder().url(link).build()).execute().body()!!.string()
        val command = Regex("send\\(\"(runContinueApp://[^\"]*)\"\\)").find(page)!!.groupValues[1]
        val web = Robolectric.buildActivity(AppBootWebActivity::class.java, boot).setup().get()
        web.InnerJavascriptInterface(web).postMessage(command)
        shadowOf(getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        // Hands the boot page's result back to the init activity, as the system would once the
        // page finishes.
        shadowOf(init).receiveResult(boot, Activity.RESULT_OK, shadowOf(web).resultIntent)
        // The start goes on and makes exactly one hot-start request.
        waitFor { server.hotStartCount() == 1 }
    }
}
