/*
 * Robolectric tests of WplOpenUtil, which opens entrances, native pages, notices, H5 pages and
 * other clients. Each intent is taken from the host activity's shadow, or from the application's
 * shadow when the open used the application context. page builds ECWebActivity from an intent and
 * returns its web fragment, so tests can check what it loaded and which parts it shows. Only the
 * last test starts the server and logs in.
 */
package com.quaralia.workplatform.util

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.quaralia.ServerTest
import com.quaralia.app.R
import com.quaralia.app.bean.ApplicationBean
import com.quaralia.app.bean.EntranceBean
import com.quaralia.app.view.ProxyFragmentActivity
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.newActivity
import com.quaralia.waitFor
import com.quaralia.workplatform.features.auth.view.WplMutualPullActivity
import com.quaralia.workplatform.features.setting.view.WplLanguageSettingActivity
import com.quaralia.workplatform.helper.WplAppTypeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WplOpenUtilTest : ServerTest(startsServer = false) {
    /**
     * Fetched on each access, so it is always the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the activity is created inside the running test's Robolectric environment.
     */
    private val host by lazy { newActivity() }

    /**
     * Falls back to the application shadow when the host started nothing.
     */
    private fun started(): Intent = shadowOf(host).nextStartedActivity ?: shadowOf(app).nextStartedActivity

    /**
     * The web fragment is looked up under tag "1".
     */
    private fun page(intent: Intent) =
        Robolectric.buildActivity(ECWebActivity::class.java, intent).setup().get().supportFragmentManager.findFragmentByTag("1") as ECWebFragment

    @Test
    fun openEntranceOpensAnH5EntranceInTheContainer() {
        // a home-tab app, opened from the tab's fragment
        val tab = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "tab").commitNow() }
        val url = "http://127.0.0.1:8089/pages/service.html"
        val entrance = Gson().fromJson("""{"guid":"app_sb","h5":"$url","params":{"from":"home"}}""", ApplicationBean::class.java)
        WplOpenUtil.openEntrance(tab, entrance)
        val intent = started()
        assertEquals(ECWebActivity::class.java.name, intent.component!!.className)
        assertEquals(url, intent.getStringExtra("pageUrl"))
        assertEquals("app_sb", intent.getStringExtra("applicationguid"))
        // Each entry of the entrance's params becomes a string extra.
        assertEquals("home", intent.getStringExtra("from"))
        val shown = shadowOf(page(intent).wvContainer).lastLoadedUrl
        // The loaded URL keeps the page URL and appends the params as a query, here from=home.
        assertTrue(shown, shown.startsWith(url) && shown.contains("from=home"))
    }

    @Test
    fun entranceOpensItsFirstFormAndAndroidPagesByRouteOrFragmentRoute() {
        // EP H5 before Android; only the EP H5 form takes the caller's extra map
        val applet = Gson().fromJson("""{"guid":"c1","eph5":"h5://demo","android":"/activity/loginActivity"}""", EntranceBean::class.java)
        // eph5 is chosen over android, and the caller's map is appended to it as a query.
        WplOpenUtil.openEntrance(host, applet, mapOf("isportalcard" to 1))
        assertEquals("h5://demo?isportalcard=1", started().getStringExtra("pageUrl"))

        val route = Gson().fromJson("""{"guid":"c2","android":"/activity/loginActivity"}""", EntranceBean::class.java)
        WplOpenUtil.openEntrance(host, route)
        // The route /activity/loginActivity resolves to the login activity's class.
        assertEquals("com.quaralia.workarea.acty.XYLogInActivity", started().component!!.className)

        // a fragment route opens in the proxy page, with typed extras
        WplOpenUtil.openAndroidPage(host, "/fragment/mainstatus", mapOf("status" to 3))
        val proxy = started()
        assertEquals(ProxyFragmentActivity::class.java.name, proxy.component!!.className)
        val shown = Robolectric.buildActivity(ProxyFragmentActivity::class.java, proxy).setup().get()
        // Extra status 3 makes the fragment show its no-data text.
        assertEquals(shown.getString(R.string.main_status_no_data), shown.requireViewById<TextView>(R.id.tv_status).text.toString())
    }

    @Test
    fun noticeOpensItsAppletBeforeItsClassAndAClassInANewTaskWithItsParams() {
        // With both an applet and a class given, the applet opens.
        WplOpenUtil.openNotice(host, "h5://demo", WplLanguageSettingActivity::class.java.name, null, null)
        assertEquals("h5://demo", started().getStringExtra("pageUrl"))

        val params = JsonParser.parseString("""[{"name":"msgguid","value":"m1"}]""").asJsonArray
        // With no applet, the class opens, and each name/value pair in params becomes an extra.
        WplOpenUtil.openNotice(host, null, WplLanguageSettingActivity::class.java.name, null, params)
        val intent = started()
        assertEquals(WplLanguageSettingActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Notices also mark the page with noticeTag "1".
        assertEquals("1", intent.getStringExtra("noticeTag"))
        assertEquals("m1", intent.getStringExtra("msgguid"))
    }

    @Test
    fun searchPageOpensWithoutTheToolbar() {
        // true opens the page without its toolbar.
        WplOpenUtil.openH5Page(host, "http://127.0.0.1:8089/pages/service.html", true)
        assertEquals(View.GONE, page(started()).rootBinding.flToolbar.visibility)
    }

    @Test
    fun otherClientGetsAnAuthCodeWhenLoggedInAndTheLoginPageOtherwise() {
        startServer()
        val scheme = "quaraliaauth://xycst/action/autologin"
        // a public app logged out: its login applet opens instead
        WplAppTypeHelper.setAppType("1")
        WplOpenUtil.openOtherClient(host, scheme, mapOf("appkey" to "app-oa-001"))
        assertEquals("h5://login", started().getStringExtra("pageUrl"))
        // No pull was started from the application at this point.
        assertNull(shadowOf(app).peekNextStartedActivity())

        // Logs in with user info, which supplies the userguid checked below.
        logIn(withInfo = true)
        WplOpenUtil.openOtherClient(host, scheme, mapOf("appkey" to "app-oa-001"))
        // The pull starts only after the auth code has been fetched, hence the wait.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val pull = started()
        // The pull is an implicit scheme intent, so it is resolved through the manifest to
        // WplMutualPullActivity.
        assertEquals(WplMutualPullActivity::class.java.name, app.packageManager.resolveActivity(pull, 0)!!.activityInfo.name)
        val uri = pull.data!!
        // The pull URI carries a 32-character auth code, the user's guid and the app key.
        assertEquals(32, uri.getQueryParameter("authcode")!!.length)
        assertEquals("u-0001", uri.getQueryParameter("userguid"))
        assertEquals("app-oa-001", uri.getQueryParameter("appkey"))
    }
}
