package com.quaralia

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import com.quaralia.app.view.MainActivity
import com.quaralia.stub.PlatformServer
import com.quaralia.workarea.project.view.XFBMainModuleFragment
import com.quaralia.workplatform.helper.WplLoginHelper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A test against the stub platform server: started before each test (unless [startsServer] is false), stopped after. */
abstract class ServerTest(private val startsServer: Boolean = true) {
    lateinit var server: PlatformServer

    fun startServer() {
        server = PlatformServer.start(PlatformServer.DEFAULT_PORT)
    }

    @Before
    fun startStubServer() {
        if (startsServer) startServer()
    }

    @After
    fun stopStubServer() {
        if (::server.isInitialized) server.stop()
    }

    /** Logs [user] in at the stub and saves the token as the app does; [withInfo]: then fetches the user info too. */
    fun logIn(user: String = "zhangsan", password: String = "123456", withInfo: Boolean = false) {
        val body = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "rest/mobile/frame/mobileappclient/mobilelogin")
            .post(FormBody.Builder().add("params", """{"username":"$user","password":"$password","loadtype":"0","usertype":"P"}""").build())
            .build()).execute().body()!!.string()
        val token = JsonParser.parseString(body).asJsonObject["custom"].toString()
        if (!withInfo) return WplLoginHelper.savaToke(token, null)
        WplLoginHelper.saveTokeAndGetInfo(token, null)
        waitFor { WplLoginHelper.isLoginFinish() }
    }
}

/** Idles the paused main looper until [condition] holds; fails after 30 s (a slow first launch on a busy machine fits). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
}

/** This view and all views under it. */
fun View.allViews(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

/** A plain activity, set up (created, started, resumed): a host to start pages from. */
fun newActivity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

/** The home tab of the main activity, as the start opens it for a logged-in user. */
fun openHomeTab(): XFBMainModuleFragment {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor { main.supportFragmentManager.fragments.any { it is XFBMainModuleFragment } }
    return main.supportFragmentManager.fragments.first { it is XFBMainModuleFragment } as XFBMainModuleFragment
}
