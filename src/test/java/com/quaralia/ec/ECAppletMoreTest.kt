package com.quaralia.ec

import android.app.Dialog
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.view.about.ECAboutAppletFragment
import com.quaralia.ec.view.settings.ECSettingAppletFragment
import com.quaralia.stub.PlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ECAppletMoreTest {
    private lateinit var server: PlatformServer

    @Before
    fun setUp() {
        server = PlatformServer.start(PlatformServer.DEFAULT_PORT)
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun openApplet(appId: String): ECWebActivity {
        val activity = Robolectric.buildActivity(ECWebActivity::class.java, Intent().putExtra("appId", appId)).setup().get()
        val page = activity.page() as ECWebFragment
        waitFor { shadowOf(page.wvContainer).lastLoadedUrl?.startsWith("file://") == true }
        return activity
    }

    private fun ECWebActivity.page() = supportFragmentManager.findFragmentByTag(currentFragmentNum.toString())!!

    private fun View.texts(): List<TextView> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull(this as? TextView)

    private fun Dialog.click(text: String) = window!!.decorView.texts().first { it.text.startsWith(text) }.performClick()

    /** The capsule's more button of an applet page. */
    private fun ECWebFragment.openMore(): Dialog {
        toolbarBinding.root.findViewById<ECPrimeAuxiliaryView>(R.id.toolbar_right_a)!!.ivMain.performClick()
        shadowOf(getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun capsuleMoreMenuOpensSettingsAndAboutFilledFromPlatform() {
        val activity = openApplet("demo")
        val menu = (activity.page() as ECWebFragment).openMore()
        val items = menu.window!!.decorView.texts().map { it.text.toString() }
        assertTrue(items.toString(), items.containsAll(listOf("设置", "重新进入", "添加浮窗", "重启", "检查更新")))

        menu.click("设置")
        assertTrue(activity.page() is ECSettingAppletFragment)
        activity.onBackPressed()

        // the header (the applet's name) opens About, filled from the platform's about detail
        (activity.page() as ECWebFragment).openMore().click("示例应用")
        val about = activity.page() as ECAboutAppletFragment
        waitFor { about.binding.tvTitle.text.isNotEmpty() }
        assertEquals("示例应用", about.binding.tvTitle.text.toString())
        assertEquals("调用原生能力的示例小程序", about.binding.content.text.toString())
    }
}
