/*
 * Checks the web container itself under Robolectric: opening URLs and applets through the router,
 * the script bridge, package verification and caching, back navigation, WebView reuse, the
 * applet's stored detail and file downloads. Pages are reached either by routing from a new host
 * activity and building ECWebActivity from the intent it sent, or through ECApiPage. Bridge calls
 * are delivered as a page script sends them, a prompt handed to the chrome client, followed by
 * idling the main looper so answers and view changes are in place before they are read.
 */
package com.quaralia.ec

import android.content.Intent
import android.os.Looper.getMainLooper
import com.quaralia.ServerTest
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.ec.api.ECApiPage
import com.quaralia.ec.core.db.ECKVRepository
import com.quaralia.ec.core.bridge.decorator.ECChromeClientDecorator
import com.quaralia.ec.ui.widget.multistate.ECErrorLayout
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.newActivity
import com.quaralia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ECContainerTest : ServerTest() {
    /** Routes from a host activity and starts the container with the intent the router sent. */
    private fun open(setup: ECRouterHelper.() -> ECRouterHelper): ECWebActivity {
        val host = newActivity()
        ECRouterHelper(host).setup().route()
        val intent: Intent = shadowOf(host).nextStartedActivity
        // A route to any other activity fails here instead of at the fragment cast later.
        assertEquals(ECWebActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ECWebActivity::class.java, intent).setup().get()
    }

    /**
     * A container's first page carries tag "1"; these tests read only that page.
     */
    private fun ECWebActivity.page() = supportFragmentManager.findFragmentByTag("1") as ECWebFragment

    /** What a page's script sends: prompt(request, "EpointJSBridge"). */
    private fun ECWebFragment.call(message: String) {
        (shadowOf(wvContainer).webChromeClient as ECChromeClientDecorator)
            .onJsPrompt(wvContainer, wvContainer.url, message, "EpointJSBridge", null)
        // Idling runs what the prompt posted to the main looper, so the answer and any view-state
        // change are visible afterwards.
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun urlAndAppletOpenInContainer() {
        val url = server.baseUrl() + "pages/privacy.html"
        val h5 = open { pageUrl(url) }.page()
        // A plain URL is loaded exactly as given and shows content without waiting for a ready
        // event.
        assertEquals(url, shadowOf(h5.wvContainer).lastLoadedUrl)
        assertEquals(ViewState.CONTENT, h5.rootBinding.multiStateView.currentViewState)

        val applet = ECApiPage("demo").page
        val index = shadowOf(applet.wvContainer).lastLoadedUrl!!
        // Applets load from their unpacked package under ec/applets/<id>/<version>/index.html,
        // here demo 1.0.0.
        assertTrue(index, index.endsWith("/ec/applets/demo/1.0.0/index.html"))
        // The index file on disk is read back to check it mentions the bridge name.
        assertTrue(File(index.removePrefix("file://")).readText().contains("EpointJSBridge"))
        assertEquals("示例应用", applet.toolbarBinding.toolbarTitle.text.toString())
        // Only demo appears in the download log, once; opening a plain URL downloads nothing.
        assertEquals(listOf("demo"), server.appletDownloads())
        // the page says it is ready: the loading view gives way to the content
        assertEquals(ViewState.LOADING, applet.rootBinding.multiStateView.currentViewState)
        applet.call("""{"apiName":"event","methodName":"dispatchEventToNative","port":"1","params":{"key":"DOMContentLoaded"}}""")
        assertEquals(ViewState.CONTENT, applet.rootBinding.multiStateView.currentViewState)
    }

    @Test
    fun bridgeAnswersTheCallAndRefusesAnUnknownApi() {
        val page = ECApiPage("demo").page
        page.call("""{"apiName":"miniH5","methodName":"getAppId","port":"7","params":{}}""")
        val answer = shadowOf(page.wvContainer).lastEvaluatedJavascript
        // Answers are evaluated as a call into the page's bridge, guarded by `&&` so nothing runs
        // when the page has no bridge object.
        assertTrue(answer, answer.startsWith("window.EpointJSBridge && EpointJSBridge._handleMessageFromNative("))
        // responseId echoes the request's port, 7, and code 1 marks success.
        assertTrue(answer, answer.contains(""""responseId":"7","responseData":{"code":1,"msg":"success","data":{"appId":"demo"}}"""))

        page.call("""{"apiName":"nosuch","methodName":"go","port":"9","params":{}}""")
        val refusal = shadowOf(page.wvContainer).lastEvaluatedJavascript
        // An unknown apiName is answered with code 0 and the not-registered message rather than
        // ignored.
        assertTrue(refusal, refusal.contains(""""responseId":"9","responseData":{"code":0,"msg":"接口未注册"""))
    }

    @Test
    fun tamperedPackageIsRefusedAndCachedVersionReused() {
        val tampered = open { appId("tampered") }.page()
        // The tampered package fails verification and the page ends in the unknown-error state.
        waitFor { tampered.rootBinding.multiStateView.currentViewState == ViewState.UNKNOWN_ERROR }
        assertEquals("应用资源校验失败", (tampered.multiStateErrorLayout as ECErrorLayout).tvDesc.text.toString())
        // Nothing is left unpacked under the refused applet's folder.
        assertFalse(File(tampered.requireContext().filesDir, "ec/applets/tampered").exists())

        repeat(2) { ECApiPage("demo") }
        shadowOf(getMainLooper()).idle()
        // Opening demo twice adds one download, so the second open reuses the cached package.
        assertEquals(listOf("tampered", "demo"), server.appletDownloads())
    }

    @Test
    fun backWalksHistoryBeforeClosing() {
        val first = server.baseUrl() + "pages/privacy.html"
        val activity = open { pageUrl(first) }
        val page = activity.page()
        // the page navigates to a second page (the WebView's own history)
        shadowOf(page.wvContainer).pushEntryToHistory(first)
        shadowOf(page.wvContainer).pushEntryToHistory(server.baseUrl() + "pages/service.html")
        // The first back moves the WebView to the previous entry and keeps the activity open.
        activity.onBackPressed()
        assertEquals(first, page.wvContainer.url)
        assertFalse(activity.isFinishing)
        // With one entry left, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closedPageHandsItsWebViewToTheNextPage() {
        val first = ECApiPage("demo")
        val webView = first.page.wvContainer
        // Read before the handoff so the reused WebView can be checked for the same settings.
        val agent = webView.settings.userAgentString
        // Popping closes the page and frees its WebView for the next one.
        first.activity.pop()
        assertSame(webView, ECApiPage("demo").page.wvContainer)
        assertEquals(agent, webView.settings.userAgentString)
    }

    @Test
    fun appletDetailIsKeptInItsStore() {
        ECApiPage("demo")
        var version = ""
        // The repository is queried off the main thread and joined before the assertion; the store
        // holds the version that was opened.
        thread { version = ECKVRepository.from("demo").query("version") }.join()
        assertEquals("1.0.0", version)
    }

    @Test
    fun downloadOpensTheDownloadUrl() {
        val page = ECApiPage("demo")
        val file = server.baseUrl() + "files/a.pdf"
        // Calls the WebView's download listener as the WebView would for a file link.
        shadowOf(page.page.wvContainer).downloadListener.onDownloadStart(file, "", "", "application/pdf", 1)
        // The container answers by starting an activity whose data is the download URL.
        assertEquals(file, shadowOf(page.activity).nextStartedActivity.dataString)
    }

    @Test
    fun apiBackOfTwoEntriesSkipsThePageBackHandler() {
        val app = ECApiPage("demo")
        // Registering OnClickNbBack gives the page its own back handler.
        app.send("event", "registerEvent", """{"key":"OnClickNbBack"}""")
        val history = listOf("a", "b", "c").map { server.baseUrl() + "pages/$it.html" }
        history.forEach { shadowOf(app.page.wvContainer).pushEntryToHistory(it) }
        // Going back two of three entries lands on the first; coming from the API, the registered
        // handler is not consulted.
        app.page.webBack(popNumber = 2, isFromApi = true)
        assertEquals(history[0], app.page.wvContainer.url)
    }
}
