/*
 * Gives bridge tests a ready applet page and a way to talk to it as its script would. Construction
 * routes to the applet from a new host activity, builds the container from the intent the router
 * sent and waits for the package page to load. send delivers a request under a fresh port, answer
 * polls the WebView's last evaluated script until it answers that port, and call chains the two.
 * The top-level helpers read an answer's data, return the latest dialog and click a view by its
 * exact label.
 */
package com.quaralia.ec.api

import android.app.Dialog
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quaralia.ec.ECRouterHelper
import com.quaralia.ec.core.bridge.decorator.ECChromeClientDecorator
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.newActivity
import com.quaralia.waitFor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stub's applet [appId] opened in the container from a host activity; [call] sends what its script sends. */
class ECApiPage(appId: String = "apis") {
    val host = newActivity()
    val activity: ECWebActivity
    /**
     * Ports count up from 101 for each page object, so every request has its own id to match
     * answers against.
     */
    private var seq = 100

    init {
        ECRouterHelper(host).appId(appId).route()
        activity = Robolectric.buildActivity(ECWebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The page getter below is already usable here, since activity was assigned on the line
        // above.
        waitFor { shadowOf(page.wvContainer).lastLoadedUrl?.startsWith("file://") == true }
    }

    /**
     * Looked up on each read, so after a page is opened or closed it names whichever fragment is
     * now on top.
     */
    val page get() = activity.supportFragmentManager.findFragmentByTag(activity.currentFragmentNum.toString()) as ECWebFragment

    /** prompt(request, "EpointJSBridge") of the top page; returns the call's port. */
    fun send(api: String, method: String, params: String = "{}", on: ECWebFragment = page): String {
        // Example: the first send returns "101", the next "102".
        val port = (++seq).toString()
        (shadowOf(on.wvContainer).webChromeClient as ECChromeClientDecorator).onJsPrompt(on.wvContainer, on.wvContainer.url,
            """{"apiName":"$api","methodName":"$method","port":"$port","params":$params}""", "EpointJSBridge", null)
        // Idling runs what the prompt posted to the main looper before the port is handed back.
        shadowOf(getMainLooper()).idle()
        return port
    }

    /** The answer {code, msg, data} the page got last for [port], waiting for it. */
    fun answer(port: String, on: ECWebFragment = page): JsonObject {
        var found: JsonObject? = null
        waitFor {
            // Only the latest evaluated script is seen, so the awaited answer must be the last one
            // the page received.
            val js = shadowOf(on.wvContainer).lastEvaluatedJavascript ?: ""
            // The JSON argument is cut out of the evaluated call; anything that is not a JSON
            // object is skipped and the wait continues.
            val json = JsonParser.parseString(js.substringAfter("_handleMessageFromNative(").removeSuffix(")")).takeIf { it.isJsonObject }?.asJsonObject
            // An answer for another port leaves found null, so the loop keeps waiting.
            found = json?.takeIf { it["responseId"].asString == port }?.getAsJsonObject("responseData")
            found != null
        }
        return found!!
    }

    fun call(api: String, method: String, params: String = "{}"): JsonObject = answer(send(api, method, params))
}

fun JsonObject.data(): JsonObject = getAsJsonObject("data")

val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()

/** Clicks the first view in [root] showing [text]. */
fun click(root: View, text: String) {
    // Matches the whole label exactly and searches depth first in child order.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    (find(root) ?: throw AssertionError("no \"$text\" shown")).performClick()
    // Idles the main looper so whatever the click posted has run before the caller checks the
    // result.
    shadowOf(getMainLooper()).idle()
}
