/*
 * Checks a logged-in start. The activity must show the tab list fetched beforehand, and the
 * quick-start apps must be both returned and cached under the login id.
 */
package com.quaralia.app.view

import android.os.Looper.getMainLooper
import android.widget.LinearLayout
import android.widget.TextView
import com.quaralia.ServerTest
import com.quaralia.app.R
import com.quaralia.app.bean.QuickBean
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.waitFor
import com.quaralia.workplatform.helper.WplLoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {
    @Before fun setUp() {
        logIn()
        // The loginid set here prefixes the quick-start cache key checked at the end,
        // "zhangsan_AppQuickStart".
        LocalKVUtil.setConfigValue(WplLoginHelper.KEY_USER_INFO, """{"loginid":"zhangsan"}""")
        // Loads the tab list from the stub before the activity exists. The test then expects the
        // activity to show that list.
        SystemApiCall.getTabList().blockingFirst()
    }

    @Test fun showsTheCachedTabsAndKeepsTheQuickStartApps() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idle()
        val tabs = activity.requireViewById<LinearLayout>(R.id.ll_tab)
        // Each tab is a LinearLayout whose second child holds its name.
        val names = (0 until tabs.childCount).map { ((tabs.getChildAt(it) as LinearLayout).getChildAt(1) as TextView).text.toString() }
        assertEquals(listOf("Home"), names) // the tab names of the device language (en under Robolectric)
        // The first tab starts out selected.
        assertTrue(tabs.getChildAt(0).isSelected)

        var apps: List<QuickBean>? = null
        activity.mainPresenter.mainModel.getAppQuickStart(object : SimpleCallBack<List<QuickBean>> {
            override fun onResponse(obj: List<QuickBean>?) { apps = obj }
            override fun onFailure(code: Int, errorText: String?, data: com.google.gson.JsonObject?) {}
        })
        // The callback does not run at once, so waitFor idles the main looper until it sets apps.
        waitFor { apps != null }
        assertEquals("社保查询", apps!![0].applicationname)
        assertTrue(LocalKVUtil.getConfigValue("zhangsan_AppQuickStart").contains("app_sb"))
    }
}
