/*
 * Robolectric tests of WplAuthHelper with a user logged in before each test. A direct auth-code
 * request succeeds for a known app key and is refused for an unknown one. For a scheme pull, the
 * auth scheme intent is handled by WplMutualPullActivity, which starts itself again to carry the
 * answer back. An app key that is not authorised goes through a web page, whose answer
 * ECToolApi.authResult hands on. A pull while logged out restarts at WplInitActivity.
 */
package com.quaralia.workplatform.helper

import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import com.quaralia.ServerTest
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.workplatform.api.ECToolApi
import com.quaralia.workplatform.features.auth.bean.WplAuthResultBean
import com.quaralia.workplatform.features.auth.view.WplMutualPullActivity
import com.quaralia.waitFor
import com.quaralia.workplatform.features.init.WplInitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WplAuthHelperTest : ServerTest() {
    /**
     * Activities started from the application context are recorded on this object's shadow, which
     * started() reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logInZhangsan() = logIn()

    /** The intent the app started last, once there is one. */
    private fun started(): Intent {
        // Peeks so that waiting does not consume the intent, then pops it on return.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun authCodeIsGotForAKnownAppKeyAndRefusedForAnUnknownOne() {
        val results = mutableListOf<WplAuthResultBean>()
        WplAuthHelper.requestUserAuthCode("app-oa-001") { results.add(it) }
        // Waiting for the first answer before the second request keeps results in request order.
        waitFor { results.size == 1 }
        WplAuthHelper.requestUserAuthCode("app-unknown") { results.add(it) }
        waitFor { results.size == 2 }
        assertEquals(1, results[0].code)
        // A granted code is 32 characters long.
        assertTrue(results[0].authCode.length == 32)
        assertEquals(400, results[1].code)
        // An unknown key gets code 400 with the server's error message.
        assertEquals("应用未授权", results[1].errorMsg)
    }

    @Test
    fun schemePullIsAnsweredBackToTheCallerAndTheAuthPageAnswerIsHandedOn() {
        // this app asks through the auth scheme; its own entry answers it, back to the asking package
        val answers = mutableListOf<WplAuthResultBean>()
        WplAuthHelper.getAuthCode(app, "app-oa-001") { answers.add(it) }
        val pull = started()
        // The pull carries the app key and this app's own package name, so the answer goes back to
        // this app.
        assertEquals("quaraliaauth://xycst/action/authlogin?appkey=app-oa-001&packagename=" + app.packageName, pull.dataString)
        // Building the entry with the pull makes it answer by starting WplMutualPullActivity
        // again, checked below.
        Robolectric.buildActivity(WplMutualPullActivity::class.java, pull).setup()
        val answer = started()
        assertEquals(WplMutualPullActivity::class.java.name, answer.component!!.className)
        // Building the answering activity delivers the result to the getAuthCode callback.
        Robolectric.buildActivity(WplMutualPullActivity::class.java, answer).setup()
        assertEquals(1, answers.single().code)
        assertEquals(32, answers.single().authCode.length)

        // an app key not authorised opens the auth page; the code the page answers goes back to the caller
        WplAuthHelper.getAuthCode(app, "app-new") { answers.add(it) }
        // For app-new the entry opens the auth web page instead of answering at once.
        Robolectric.buildActivity(WplMutualPullActivity::class.java, started()).setup()
        assertTrue(started().toString().contains("ECWebActivity"))
        // Stands in for the page's reply; it starts the answering WplMutualPullActivity with the
        // code it is given.
        ECToolApi().authResult(JsonObject().apply { addProperty("authcode", "granted-code") }, null)
        Robolectric.buildActivity(WplMutualPullActivity::class.java, started()).setup()
        // Both requests end with code 1, and the second one carries the code the page gave.
        assertEquals(listOf(1, 1), answers.map { it.code })
        assertEquals("granted-code", answers.last().authCode)
    }

    @Test
    fun pullWhileLoggedOutRestartsTheAppToLogIn() {
        // An empty token counts as logged out.
        LocalKVUtil.setConfigValue(OkHttpUtil.KEY_TOKEN, "")
        val pull = Intent(Intent.ACTION_VIEW, Uri.parse("quaraliaauth://xycst/action/authlogin?appkey=app-oa-001&packagename=other.app"))
        val entry = Robolectric.buildActivity(WplMutualPullActivity::class.java, pull).setup().get()
        // The entry restarts the app at WplInitActivity and finishes itself.
        assertEquals(WplInitActivity::class.java.name, started().component!!.className)
        assertTrue(entry.isFinishing)
    }
}
