/*
 * Checks Weex cards and pages end to end against the test server. card builds an ECWeexCardView as
 * a fresh activity's content, launches the weex-demo applet and waits for rendered children. post
 * stands in for the bundle's ejs.postMessage: it adds a Received listener for onJSAPIResponse,
 * calls the module method on the card's SDK instance, and idles the main looper so answers have
 * arrived. Received turns each invoke into a JSON tree and keeps it, so one instance can gather
 * repeated notifications.
 */
package com.quaralia.ec.weex

import android.content.pm.ApplicationInfo
import android.os.Looper.getMainLooper
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.quaralia.ServerTest
import com.quaralia.ec.ECRouterHelper
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.weex.ECWeexFragment
import com.quaralia.newActivity
import com.quaralia.waitFor
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.ui.action.BasicComponentData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ECWeexTest : ServerTest() {
    private class Received : JSCallback {
        val data = mutableListOf<JsonElement>()
        /**
         * invoke and invokeAndKeepAlive are treated alike, so a kept-alive callback records every
         * call.
         */
        override fun invoke(data: Any?) = invokeAndKeepAlive(data)
        override fun invokeAndKeepAlive(data: Any?) {
            this.data += Gson().toJsonTree(data)
        }
    }

    /**
     * Wraps one parsed value in a list, for comparison with Received.data.
     */
    private fun json(text: String) = listOf(JsonParser.parseString(text))

    /** A card as the home tab adds one, launched with its applet link and rendered. */
    private fun card(host: AppCompatActivity) = ECWeexCardView(host, host).apply {
        host.setContentView(this)
        launch("h5://weex-demo")
        waitFor { childCount > 0 }
    }

    /** What the bundle's ejs.postMessage does; the answers come to its onJSAPIResponse listener. */
    private fun ECWeexCardView.post(message: String, callback: JSCallback? = null): Received {
        val answers = Received()
        // The listener is added before the call, so an answer delivered during it is caught.
        sdkInstance!!.addGlobalEventListener("onJSAPIResponse", answers)
        sdkInstance!!.callModuleMethod("ejs", "postMessage", message, callback)
        shadowOf(getMainLooper()).idle()
        return answers
    }

    @Test
    fun cardLaunchedFromTheServerRendersAndItsEjsCallReachesAnApi() {
        val card = card(newActivity())
        // The expected path includes an empty segment between applets and the applet id.
        assertTrue(card.sdkInstance!!.bundleUrl, card.sdkInstance!!.bundleUrl.endsWith("/ec/applets//weex-demo/1.0.0/index.js"))
        // Exactly one download of weex-demo is logged, and the navigation bar title comes from the
        // applet's config.
        assertEquals(listOf("weex-demo"), server.appletDownloads())
        assertEquals("Weex 示例", card.appletConfigLiveData.value?.window?.navigationBarTitleText)

        val answers = card.post("""{"apiName":"miniH5","methodName":"getAppId","port":"1","params":{}}""")
        // getAppId answers with the card's own applet id, wrapped with the call's port as
        // responseId.
        assertEquals(json("""{"responseId":"1","responseData":{"code":1,"msg":"success","data":{"appId":"weex-demo"}}}"""), answers.data)
    }

    @Test
    fun notificationReachesTheOtherCardsUntilTheyAreDestroyed() {
        val first = card(newActivity())
        val second = card(newActivity())
        val notifications = Received()
        // notifications is passed as the registration callback, so each later sendNotification
        // adds one entry to it.
        first.post("""{"apiName":"card","methodName":"registerNotification","port":"n","params":{}}""", notifications)

        val echo = second.post("""{"apiName":"card","methodName":"sendNotification","port":"2","params":{"message":"已更新"}}""")
        assertEquals(json("""{"message":"已更新"}"""), notifications.data)
        // The first card's callback receives the message bare, while the sender gets it back as
        // responseData on port 2.
        assertEquals(json("""{"responseId":"2","responseData":{"message":"已更新"}}"""), echo.data)

        first.destroyWeexInstance()
        second.post("""{"apiName":"card","methodName":"sendNotification","port":"3","params":{"message":"again"}}""")
        // Once the first card's instance is destroyed, a further send no longer reaches it, and
        // notifications still holds one entry.
        assertEquals(1, notifications.data.size)
    }

    @Test
    fun weexPageOpenedFromThePageApiRenders() {
        val host = newActivity()
        card(host).post("""{"apiName":"page","methodName":"open","port":"4","params":{"pageUrl":"h5://weex-demo"}}""")
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(ECWebActivity::class.java, intent).setup().get()
        // Built from the started intent, the activity shows an ECWeexFragment under tag 1 that
        // loads the same applet.
        val page = activity.supportFragmentManager.findFragmentByTag("1") as ECWeexFragment
        waitFor { page.binding.wxCardView.childCount > 0 }
        assertEquals("weex-demo", page.binding.wxCardView.provideAppId())
        assertTrue(page.binding.wxCardView.sdkInstance!!.bundleUrl.endsWith("/weex-demo/1.0.0/index.js"))
    }

    @Test
    fun htmlTextComponentShowsCssRgbColours() {
        // The component class is looked up by its registered name and built by reflection with a
        // fresh instance, no parent, and only an HTML text attribute.
        val component = WXSDKEngine.getComponentClass("ecwx-html-text")!!
            .getConstructor(com.taobao.weex.WXSDKInstance::class.java, com.taobao.weex.ui.component.WXVContainer::class.java, BasicComponentData::class.java)
            .newInstance(com.taobao.weex.WXSDKInstance(newActivity()), null, BasicComponentData<TextView>().apply {
                attrs["text"] = """<span style="color: rgb(0, 128, 255);">已更新</span>"""
            })
        component.updateExtra(null)
        val text = (component.hostView as TextView).text as android.text.Spanned
        assertEquals("已更新", text.toString())
        // rgb(0, 128, 255) becomes the opaque ARGB value 0xFF0080FF: 0 is 00, 128 is 80 and 255 is
        // FF.
        assertEquals(0xFF0080FF.toInt(), text.getSpans(0, text.length, ForegroundColorSpan::class.java).single().foregroundColor)
    }

    @Test
    fun debugPageRendersWhatTheDevtoolSocketPushes() {
        // With the app marked debuggable and a socketPort extra, the routed bundle link opens as
        // ECWeexDebugFragment.
        RuntimeEnvironment.getApplication().applicationInfo.flags =
            RuntimeEnvironment.getApplication().applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val host = newActivity()
        val bundle = server.baseUrl() + "weex/weex-demo/index.js"
        ECRouterHelper(host).pageUrl("$bundle?weexappid=weex-demo")
            .withExtraParams(hashMapOf("socketPort" to server.webSocket().port().toString())).route()
        val activity = Robolectric.buildActivity(ECWebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val page = activity.supportFragmentManager.findFragmentByTag("1") as ECWeexDebugFragment
        val card = page.binding.wxCardView
        waitFor { card.childCount > 0 && server.webSocket().clientCount() == 1 }
        assertEquals("weex-demo", card.provideAppId())
        val first = card.sdkInstance

        server.webSocket().push("""{"method":"WXReloadBundle","params":"$bundle?v=2"}""")
        // A WXReloadBundle push with ?v=2 renders again: v lands in extraParams, a new SDK
        // instance replaces the first, and bundleUrl stays without the query.
        waitFor { card.extraParams["v"] == "2" && card.childCount > 0 }
        assertNotSame(first, card.sdkInstance)
        assertEquals(bundle, card.sdkInstance!!.bundleUrl)
    }
}
