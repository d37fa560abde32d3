/*
 * Exercises location, debug-link and reload handling from inside the demo applet's page. page
 * grants both location permissions and opens the page. call feeds a bridge request to the page's
 * chrome client as a JS prompt, then collects each evaluated script that carries that port's
 * responseId until the given predicate holds. fix builds GPS locations that the LocationManager
 * shadow hands out. The last test routes a debug link and listens on a local broadcast for the
 * reload.
 */
package com.quaralia.ec.business

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.quaralia.ServerTest
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.ec.business.util.ECActualLocationManager
import com.quaralia.newActivity
import com.quaralia.ec.ECRouterHelper
import com.quaralia.ec.core.bridge.decorator.ECChromeClientDecorator
import com.quaralia.ec.ui.widget.dialog.factory.ECDialog
import com.quaralia.ec.api.ECApiPage
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ECThirdLibDelegatorsTest : ServerTest() {
    /**
     * These are getters, not stored values, so each use reads the current application and its
     * LocationManager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The demo applet's page, with the location permissions granted. */
    private fun page(): ECWebFragment {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return ECApiPage("demo").page
    }

    /** The page calls the bridge; the answers for [port] that reach it within the wait. */
    private fun ECWebFragment.call(port: String, api: String, params: String, until: (List<String>) -> Boolean): List<String> {
        // The bridge JSON splits api at its first dot: runtime.getGeolocation gives apiName
        // runtime and methodName getGeolocation.
        val answers = mutableListOf<String>()
        (shadowOf(wvContainer).webChromeClient as ECChromeClientDecorator).onJsPrompt(wvContainer, wvContainer.url,
            """{"apiName":"${api.substringBefore('.')}","methodName":"${api.substringAfter('.')}","port":"$port","params":$params}""", "EpointJSBridge", null)
        waitFor {
            // lastEvaluatedJavascript keeps its value between polls, so a script equal to the last
            // collected answer is not added twice.
            shadowOf(wvContainer).lastEvaluatedJavascript?.takeIf { """"responseId":"$port"""" in it && it != answers.lastOrNull() }
                ?.let { answers += it }
            // until runs on every poll, so a predicate can also act, as the update test does by
            // pushing a new fix each time.
            until(answers)
        }
        return answers
    }

    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    }

    @Test
    fun geolocationGivesTheFixInGcj02AndItsAddress() {
        val page = page()
        shadowOf(locationManager).simulateLocation(fix(31.2323, 121.4690))
        val detail = page.call("1", "runtime.getGeolocation", """{"isShowDetail":"1"}""") { it.isNotEmpty() }.single()
        assertTrue(detail, detail.contains(""""code":1"""))
        // With isShowDetail the answer carries code 1 and the formatted address of the fix.
        assertTrue(detail, detail.contains(""""formatted_address":"上海市黄浦区人民大道""""))
        // The fix 31.2323,121.4690 comes back shifted to about 31.230,121.473, the GCJ-02 form
        // named in the test.
        assertTrue(detail, detail.contains(""""latitude":31.230""") && detail.contains(""""longitude":121.473"""))

        val wgs = page.call("2", "runtime.getGeolocation", """{"coordinate":2}""") { it.isNotEmpty() }.single()
        // coordinate 2 returns the fix unchanged, with 121.4690 printed as 121.469.
        assertTrue(wgs, wgs.contains(""""data":{"latitude":31.2323,"longitude":121.469}"""))

        shadowOf(locationManager).simulateLocation(fix(30.0, 100.0))
        val nowhere = page.call("3", "runtime.getGeolocation", """{"isShowDetail":"1"}""") { it.isNotEmpty() }.single()
        // A point with no address result is answered with code 0 and msg empty result.
        assertTrue(nowhere, nowhere.contains(""""code":0,"msg":"empty result""""))
    }

    @Test
    fun updatesReachThePageUntilStopped() {
        val page = page()
        shadowOf(locationManager).simulateLocation(fix(31.2323, 121.4690))
        val updates = page.call("5", "runtime.startLocationUpdate", """{"coordinate":2}""") { answers ->
            shadowOf(locationManager).simulateLocation(fix(31.3, 120.6))
            // Each poll pushes a fix at 31.3,120.6 until an answer with those coordinates arrives;
            // the first answer is the start call's own success.
            answers.any { """"data":{"longitude":120.6,"latitude":31.3}""" in it }
        }
        assertTrue(updates.first(), updates.first().contains(""""code":1"""))
        (ShadowDialog.getLatestDialog() as ECDialog).dismiss()

        page.call("6", "runtime.stopLocationUpdate", "{}") { it.isNotEmpty() }
        shadowOf(locationManager).simulateLocation(fix(39.9, 116.4))
        // About 1.5 s of idling (75 × 20 ms) gives a late update the chance to arrive. None may
        // arrive, and no listener may remain on the LocationManager.
        repeat(75) { shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(shadowOf(page.wvContainer).lastEvaluatedJavascript.contains(""""latitude":39.9"""))
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun fiveOpenAppletsAllGetTheFix() {
        page()
        // got is a ConcurrentHashMap, so it can be written from whatever thread delivers the
        // callbacks.
        val got = java.util.concurrent.ConcurrentHashMap<Int, JsonObject>()
        (1..5).forEach { i ->
            ECActualLocationManager.startLocationUpdate("u", "a$i", null)
            ECActualLocationManager.onLocationChanged("u", "a$i", { got[i] = it }, object : SimpleCallBack<String> {
                override fun onResponse(data: String?) {}
                override fun onFailure(code: Int, msg: String?, data: JsonObject?) {}
            })
        }
        // The fix is pushed on every poll until all five applets, a1 to a5 under user u, have
        // stored a result.
        waitFor { shadowOf(locationManager).simulateLocation(fix(31.3, 120.6)); got.size == 5 }
        (1..5).forEach { ECActualLocationManager.stopLocationUpdate("u", "a$it") }
    }

    @Test
    fun debugLinkConnectsAndTheIdeMessageReloads() {
        // The link points at the test server's WebSocket port with an ideid. Routing it shows a
        // confirm dialog, and a client connects only once 确定 is clicked.
        ECRouterHelper(newActivity()).pageUrl("ecli://127.0.0.1:${server.webSocket().port()}/?ideid=ide-1").route()
        val dialog = ShadowDialog.getLatestDialog() as ECDialog
        val buttons = ArrayList<android.view.View>().also { dialog.window!!.decorView.findViewsWithText(it, "确定", android.view.View.FIND_VIEWS_WITH_TEXT) }
        (buttons.single() as Button).performClick()
        waitFor { server.webSocket().clientCount() == 1 }

        val reloads = mutableListOf<Intent>()
        // The receiver is registered before the push, so the reload broadcast cannot go by unseen.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                reloads += intent
            }
        }, IntentFilter("js_framework_reload"))
        server.webSocket().push("""{"build":2}""")
        waitFor { reloads.isNotEmpty() }
        // One build message from the socket must lead to exactly one js_framework_reload
        // broadcast.
        assertEquals(1, reloads.size)
    }
}
