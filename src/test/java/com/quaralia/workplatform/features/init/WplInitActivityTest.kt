/*
 * Robolectric tests of the app's start flow, run against the test platform server that each test
 * starts itself through startServer when it needs one, since the constructor passes startsServer =
 * false. WplInitViewModel fetches and stores the start params, and WplInitActivity routes to the
 * login page or to MainActivity from them. The tests also cover the launch image choice, the
 * launch countdown, the fallback when no platform answers, null fields in the params, the crash
 * upload and a refused token. results collects every code posted to initResultLiveData, so a test
 * asserts the whole sequence of results. The countdown test replaces the Rx schedulers, and
 * resetSchedulers restores them after every test.
 */
package com.quaralia.workplatform.features.init

import android.os.Looper.getMainLooper
import com.quaralia.ServerTest
import com.google.gson.JsonObject
import com.quaralia.stub.PlatformServer
import com.sun.net.httpserver.HttpServer
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.core.util.common.FileSavePath
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.waitFor
import com.quaralia.workarea.project.view.SyddShowPrivacyAgreementDialog
import com.quaralia.workplatform.helper.WplCacheHelper
import com.quaralia.workplatform.helper.WplLoginHelper
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WplInitActivityTest : ServerTest(startsServer = false) {
    /**
     * Runs before every test, so each one starts with the agreement state set to true; no test
     * here covers the unaccepted state.
     */
    @Before
    fun agreePrivacy() = SyddShowPrivacyAgreementDialog.changeDataState(true)

    @After
    fun resetSchedulers() {
        // Removes the scheduler handlers that countdownRunsTheLaunchDurationThenDecides installs,
        // so later tests in the same JVM get the real computation and main-thread schedulers
        // again.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * observeForever has no lifecycle owner, so the observer stays for the view model's life and
     * appends each posted code in order; the list fills asynchronously, which is why callers poll
     * it with waitFor.
     */
    private fun results(vm: WplInitViewModel): MutableList<Int> = mutableListOf<Int>().also { list -> vm.initResultLiveData.observeForever { list.add(it) } }

    /** The start params requested; the start's result once there is one. */
    private fun requestAppParams(): List<Int> {
        val vm = WplInitViewModel()
        val results = results(vm)
        vm.requestAppParams()
        // Returns once the first code arrives; codes posted later still land in the same list,
        // because the observer stays registered.
        waitFor { results.isNotEmpty() }
        return results
    }

    private fun startedFrom(activity: WplInitActivity): String {
        // Peeks first so that waiting does not consume the intent; the next line then pops it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    @Test
    fun startStoresParamsAndRoutesToLoginThenLoggedInToMainWithTheTabList() {
        startServer()
        // Nothing is logged in yet, so the first start routes to the login activity, checked by
        // class name.
        assertEquals("com.quaralia.workarea.acty.XYLogInActivity", startedFrom(Robolectric.buildActivity(WplInitActivity::class.java).setup().get()))
        // The stored rest URL is the test server's base URL plus rest/mobile/, which shows the
        // params came from that server.
        assertEquals(server.baseUrl() + "rest/mobile/", LocalKVUtil.getConfigValue("oauth-rest-url"))
        // These server counters are waited for rather than asserted, since the route above is
        // checked without waiting for them: exactly one hot start and at least one download tag.
        waitFor { server.hotStartCount() == 1 && server.downloadTags().isNotEmpty() }

        logIn()
        // Marks the login as finished, so the second start routes to MainActivity instead of the
        // login page.
        LocalKVUtil.setConfigValue("login_finish", "1")
        assertEquals("com.quaralia.app.view.MainActivity", startedFrom(Robolectric.buildActivity(WplInitActivity::class.java).setup().get()))
        assertTrue(WplCacheHelper.getTabListCache().contains("tab_home"))
    }

    @Test
    fun launchImageFollowsFestivalDatesAndStaysInItsFolder() {
        val now = System.currentTimeMillis()
        LocalKVUtil.setConfigValue("defaultLanuch", """{"phone":"http://h/files?filename=d.png","during":"2.5"}""")
        // The window runs from 1000 ms before now to 60000 ms after, so it covers now and the
        // festival image, under fesLanuch, is chosen.
        LocalKVUtil.setConfigValue("festivalLanuch", """[{"phone":"http://h/files?filename=f.png","startdate":${now - 1000},"enddate":${now + 60000}}]""")
        assertTrue(WplInitViewModel().initialLaunch(0).endsWith("fesLanuch" + File.separator + "f.png"))
        // The window ended 1000 ms ago, so the default image under defaultLanuch is chosen
        // instead.
        LocalKVUtil.setConfigValue("festivalLanuch", """[{"phone":"http://h/files?filename=f.png","startdate":${now - 9000},"enddate":${now - 1000}}]""")
        assertTrue(WplInitViewModel().initialLaunch(0).endsWith("defaultLanuch" + File.separator + "d.png"))
        LocalKVUtil.setConfigValue("defaultLanuch", """{"phone":"http://h/files?filename=../d.png"}""")
        // A file name containing ../ gives an empty path rather than a path outside the
        // defaultLanuch folder.
        assertEquals("", WplInitViewModel().initialLaunch(0))
    }

    @Test
    fun countdownRunsTheLaunchDurationThenDecides() {
        val time = TestScheduler()
        // With a TestScheduler, the countdown's timers move only when time.advanceTimeBy is
        // called; trampoline runs main-thread work at once on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // A cached params entry is present, and with it the decision after the countdown gives
        // code 0 in both runs.
        WplCacheHelper.setAppParamsCache("{}", "")
        // During "2.5" gives 2 as the first second shown; during "0.5" shows no second, so
        // firstOrNull is null.
        for ((during, shown) in listOf("2.5" to 2L, "0.5" to null)) {
            LocalKVUtil.setConfigValue("defaultLanuch", """{"phone":"http://h/files?filename=d.png","during":"$during"}""")
            val vm = WplInitViewModel()
            val seconds = mutableListOf<Long>().also { list -> vm.druingLiveData.observeForever { list.add(it) } }
            val results = results(vm)
            vm.initialLaunch(0)
            vm.dealJumpCountdown()
            // Idling the main looper delivers the posted LiveData values before time is advanced
            // and after it.
            shadowOf(getMainLooper()).idle()
            // Three seconds covers even the 2.5-second duration, so each run reaches its decision.
            time.advanceTimeBy(3, TimeUnit.SECONDS)
            shadowOf(getMainLooper()).idle()
            assertEquals(shown, seconds.firstOrNull())
            // Each run uses a new view model, so results hold that run's single code only.
            assertEquals(listOf(0), results)
        }
    }

    @Test
    fun unreachablePlatformFallsBackToTheCachedThenTheBundledParams() {
        // No server is started here, yet the start still ends with code 0.
        assertEquals(listOf(0), requestAppParams())
        // The stored rest URL is the fixed loopback one on port 8089, not a test-server URL.
        assertEquals("http://127.0.0.1:8089/rest/mobile/", LocalKVUtil.getConfigValue("oauth-rest-url"))
    }

    @Test
    fun nullIconAndSsoUrlsAreStoredEmptyAndTheParamsAfterThemKept() {
        // a platform whose start params have iconurl and sso_url null (the stub's writer drops nulls)
        val platform = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PlatformServer.DEFAULT_PORT), 0)
        // Answers every path with the same body: status code 1, null iconurl and sso_url, then
        // security-type "1".
        platform.createContext("/") { ex ->
            val body = """{"status":{"code":1},"custom":{"iconurl":null,"sso_url":null,"params":{"security-type":"1"}}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        platform.start()
        // Preset to "old", so the assertion shows that the null overwrote the value with "" rather
        // than leaving it.
        LocalKVUtil.setConfigValue("iconurl", "old")
        try {
            requestAppParams()
        } finally {
            // Stopping in finally frees the port even when requestAppParams throws, for example
            // when waitFor gives up.
            platform.stop(0)
        }
        // iconurl becomes "", and security-type, which follows the nulls, is still stored as "1".
        assertEquals("" to "1", LocalKVUtil.getConfigValue("iconurl") to LocalKVUtil.getConfigValue("security-type"))
    }

    @Test
    fun javaCrashFileIsUploadedEncryptedThenDeleted() {
        startServer()
        val crash = File(FileSavePath.getStoragePath() + "crash/java/c.log").apply { parentFile!!.mkdirs(); writeText("boom") }
        // The "sm" route answers by prefixing "enc:" to params["plaintext"], so the uploaded text
        // shows the content passed through this route.
        PluginRouter.getInstance().register("sm") { _, _, params, callback ->
            callback.onResponse(JsonObject().apply { addProperty("result", "enc:" + params["plaintext"]) })
        }
        try {
            WplInitViewModel().uploadCrashInfo()
            // Deleting the file is the step the test waits for; the upload has happened by then.
            waitFor { !crash.exists() }
        } finally {
            // Unregistered in finally, so the route does not carry into other tests.
            PluginRouter.getInstance().unregister("sm")
        }
        // Exactly one file was uploaded; its trailing newline is not in the written text, so it
        // comes from how uploadCrashInfo reads or sends the file.
        assertEquals("enc:boom\n", server.uploadedFiles().single().toFile().readText())
    }

    @Test
    fun refusedTokenEndsTheStartWithReLogin() {
        startServer()
        // A stale token together with login_finish "1" makes the start take the logged-in path,
        // where the server refuses the token.
        WplLoginHelper.savaToke("""{"access_token":"stale"}""", null)
        LocalKVUtil.setConfigValue("login_finish", "1")
        // The only code posted is -3, so no success code precedes the refusal.
        assertEquals(listOf(-3), requestAppParams())
    }
}
