package com.quaralia.app.view

import android.os.Looper.getMainLooper
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonParser
import com.quaralia.app.R
import com.quaralia.app.bean.QuickBean
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.stub.PlatformServer
import com.quaralia.workplatform.helper.WplLoginHelper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var server: PlatformServer

    @Before fun setUp() {
        server = PlatformServer.start(8089)
        val body = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "rest/mobile/frame/mobileappclient/mobilelogin")
            .post(FormBody.Builder().add("params", """{"username":"zhangsan","password":"123456","loadtype":"0","usertype":"P"}""").build())
            .build()).execute().body()!!.string()
        WplLoginHelper.savaToke(JsonParser.parseString(body).asJsonObject["custom"].toString(), null)
        LocalKVUtil.setConfigValue(WplLoginHelper.KEY_USER_INFO, """{"loginid":"zhangsan"}""")
        SystemApiCall.getTabList().blockingFirst()
    }

    @After fun tearDown() = server.stop()

    @Test fun showsTheCachedTabsAndKeepsTheQuickStartApps() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idle()
        val tabs = activity.requireViewById<LinearLayout>(R.id.ll_tab)
        val names = (0 until tabs.childCount).map { ((tabs.getChildAt(it) as LinearLayout).getChildAt(1) as TextView).text.toString() }
        assertEquals(listOf("Home"), names) // the tab names of the device language (en under Robolectric)
        assertTrue(tabs.getChildAt(0).isSelected)

        var apps: List<QuickBean>? = null
        activity.mainPresenter.mainModel.getAppQuickStart(object : SimpleCallBack<List<QuickBean>> {
            override fun onResponse(obj: List<QuickBean>?) { apps = obj }
            override fun onFailure(code: Int, errorText: String?, data: com.google.gson.JsonObject?) {}
        })
        repeat(150) { if (apps != null) return@repeat; shadowOf(getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals("社保查询", apps!![0].applicationname)
        assertTrue(LocalKVUtil.getConfigValue("zhangsan_AppQuickStart").contains("app_sb"))
    }
}
