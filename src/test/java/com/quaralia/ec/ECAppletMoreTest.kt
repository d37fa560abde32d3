package com.quaralia.ec

import android.app.Dialog
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quaralia.ServerTest
import com.quaralia.allViews
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.api.ECApiPage
import com.quaralia.ec.floating.ECFloatingHelper
import com.quaralia.ec.floating.ECFloatingPanel
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.view.about.ECAboutAppletFragment
import com.quaralia.ec.view.about.ECAboutMoreFragment
import com.quaralia.ec.view.settings.ECSettingAppletFragment
import com.quaralia.newActivity
import com.quaralia.waitFor
import com.quaralia.workplatform.service.impl.WplMoreToolsServiceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ECAppletMoreTest : ServerTest() {
    @After
    fun clearFloating() = ECFloatingHelper.floatingPool.clear()

    /**
     * For tests that never drive the lifecycle further and only need the activity itself.
     */
    private fun openApplet(appId: String): ECWebActivity = openAppletWindow(appId).get()

    private fun openAppletWindow(appId: String): ActivityController<ECWebActivity> {
        // Only an appId extra is passed; setup() takes the activity through create, start and
        // resume.
        val controller = Robolectric.buildActivity(ECWebActivity::class.java, Intent().putExtra("appId", appId)).setup()
        val page = controller.get().page() as ECWebFragment
        waitFor { shadowOf(page.wvContainer).lastLoadedUrl?.startsWith("file://") == true }
        // The controller is returned rather than the activity so a test can later pause, stop and
        // destroy the window.
        return controller
    }

    /**
     * Pages are tagged with their stack position, so the tag of currentFragmentNum finds the top
     * page; `!!` fails the test at once when there is none.
     */
    private fun ECWebActivity.page() = supportFragmentManager.findFragmentByTag(currentFragmentNum.toString())!!

    /**
     * Menu entries are read and found through these TextViews, in view-tree order.
     */
    private fun View.texts() = allViews().filterIsInstance<TextView>()

    /**
     * Matches by prefix, so the first TextView in tree order whose text begins with [text] is
     * clicked; first() throws NoSuchElementException when none matches, failing the test.
     */
    private fun Dialog.click(text: String) = window!!.decorView.texts().first { it.text.startsWith(text) }.performClick()

    /** The capsule's more button of an applet page. */
    private fun ECWebFragment.openMore(): Dialog {
        // toolbar_right_a is the capsule; its ivMain image is the button that opens the menu.
        toolbarBinding.root.findViewById<ECPrimeAuxiliaryView>(R.id.toolbar_right_a)!!.ivMain.performClick()
        // Idling runs whatever the click posted to the main looper, so the menu is showing before
        // the latest dialog is read.
        shadowOf(getMainLooper()).idle()
        // Each call shows a new dialog, which is why the tests reopen the menu for every entry
        // instead of reusing one.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun capsuleMoreMenuOpensSettingsAndAboutFilledFromPlatform() {
        val activity = openApplet("demo")
        val menu = (activity.page() as ECWebFragment).openMore()
        // Labels keep tree order, so indexOf below compares where two entries sit.
        val items = menu.window!!.decorView.texts().map { it.text.toString() }
        // the app's items (intro, feedback) before the container's; no IM plugin: no share, logged out: no common
        assertTrue(items.toString(), items.containsAll(listOf("介绍", "反馈", "设置", "重新进入", "添加浮窗", "重启", "检查更新")))
        // indexOf gives -1 for a missing label, but both labels were checked present just above,
        // so this compares their order only.
        assertTrue(items.indexOf("反馈") < items.indexOf("设置") && "分享" !in items && "添加常用" !in items)

        menu.click("设置")
        // Settings replaces the top fragment in the same activity instead of starting a new one.
        assertTrue(activity.page() is ECSettingAppletFragment)
        // Back pops the settings page, so page() is the web fragment again for the next cast.
        activity.onBackPressed()

        // the header (the applet's name) opens About, filled from the platform's about detail
        (activity.page() as ECWebFragment).openMore().click("示例应用")
        // Clicking the header, the applet's name, swaps in the about page; its fields fill only
        // once the platform's detail arrives, hence the waits.
        val about = activity.page() as ECAboutAppletFragment
        waitFor { about.binding.tvTitle.text.isNotEmpty() }
        assertEquals("示例应用", about.binding.tvTitle.text.toString())
        assertEquals("调用原生能力的示例小程序", about.binding.content.text.toString())
        // The icon arrives separately from the text, so it gets its own wait.
        waitFor { about.binding.ivIcon.drawable != null }
        // llMore leads one level deeper, to the applet id and its service type.
        about.binding.llMore.performClick()
        val more = activity.page() as ECAboutMoreFragment
        waitFor { more.binding.tvAppId.text.isNotEmpty() }
        assertEquals("demo", more.binding.tvAppId.text.toString())
        assertEquals("工具", more.binding.tvServiceType.text.toString())
    }

    @Test
    fun floatingAppletShowsAsBubbleOnTheNextActivityAndReopensFromIt() {
        // The floating entry is stored under a config key tied to the logged-in user, so a login
        // is needed before adding it.
        logIn(withInfo = true)
        val window = openAppletWindow("demo")
        val page = window.get().page() as ECWebFragment
        page.openMore().click("添加浮窗")
        waitFor { ECFloatingHelper.floatingPool["demo"] != null }
        // kept for this user
        assertEquals("demo;", LocalKVUtil.getConfigValue("zhangsan_Floating_Datas"))
        // Read before the window is destroyed so it can be compared with what the reopened page
        // shows.
        val shown = shadowOf(page.wvContainer).lastLoadedUrl
        // The container is fully torn down; the WebView lives on only through the pool's entry.
        window.pause().stop().destroy()

        val next = newActivity()
        // The panel is attached to the decor view of whatever activity comes next.
        val panel = next.window.decorView.findViewById<ECFloatingPanel>(R.id.ec_floating_view)!!
        assertEquals(View.VISIBLE, panel.visibility)
        // With one floating applet the bubble holds exactly one child.
        assertEquals(1, panel.bubble.childCount)
        panel.bubble.performClick()
        // The bubble opens a dialog listing floating applets by name; choosing one makes the next
        // activity start a container.
        ShadowDialog.getLatestDialog().click("示例应用")
        // Robolectric only records started activities, so the intent the bubble sent is built into
        // a container by hand.
        val reopened = Robolectric.buildActivity(ECWebActivity::class.java, shadowOf(next).nextStartedActivity).setup().get()
        // the page comes back in the WebView the bubble kept, showing what it showed
        val back = reopened.page() as ECWebFragment
        assertSame(page.wvContainer, back.wvContainer)
        assertEquals(shown, shadowOf(back.wvContainer).lastLoadedUrl)
    }

    @Test
    fun floatingPageKeepsItsWebViewFromTheNextPage() {
        // ECApiPage reaches the applet through the router from a new host activity, not by a
        // direct intent.
        val app = ECApiPage("demo")
        val page = app.page
        page.openMore().click("添加浮窗")
        waitFor { ECFloatingHelper.floatingPool["demo"] != null }
        // Popping closes the page, but the pool still owns its WebView.
        app.activity.pop()
        // A page for another applet must therefore get a different WebView, while the pool's entry
        // keeps the original.
        assertNotSame(page.wvContainer, ECApiPage("hello").page.wvContainer)
        assertSame(page.wvContainer, ECFloatingHelper.floatingPool["demo"]?.webView)
    }

    @Test
    fun floatingPoolIsRestoredForItsUserOnly() {
        logIn(withInfo = true)
        (openApplet("demo").page() as ECWebFragment).openMore().click("添加浮窗")
        waitFor { ECFloatingHelper.floatingPool["demo"] != null }

        // the next start of the app: the pool comes back from storage on the first activity shown
        ECFloatingHelper.floatingPool.clear()
        ECFloatingHelper.isNeedInitFloating = true
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        assertEquals("h5://demo", ECFloatingHelper.floatingPool["demo"]?.pageUrl)

        // another user has no bubbles
        logIn("lisi", "654321", withInfo = true)
        // The same cold start again, now under the second login, whose stored key holds no
        // entries.
        ECFloatingHelper.floatingPool.clear()
        ECFloatingHelper.isNeedInitFloating = true
        val other = newActivity()
        assertTrue(ECFloatingHelper.floatingPool.isEmpty())
        // With an empty pool the panel is still attached, only hidden.
        assertEquals(View.GONE, other.window.decorView.findViewById<ECFloatingPanel>(R.id.ec_floating_view)!!.visibility)
    }

    @Test
    fun updateFoundOnThePlatformIsDownloadedAndShownOnConfirm() {
        val page = openApplet("demo").page() as ECWebFragment
        // The newer version is published after the page opened, so the container only learns of it
        // from a fresh detail request.
        server.publishApplet("demo", "1.1.0")
        // Opening the menu requests the about detail again; dismissing it leaves no dialog behind
        // before the wait.
        page.openMore().dismiss()
        waitFor { page.viewModel.aboutAppletDetailLiveData.value?.version == "1.1.0" }
        page.openMore().click("检查更新")
        // Confirming the update dialog downloads the new package and reloads the page from it.
        ShadowDialog.getLatestDialog().click("确定")
        // The package path contains its version, so the reload shows as a /demo/1.1.0/ index page.
        waitFor { shadowOf(page.wvContainer).lastLoadedUrl?.endsWith("/demo/1.1.0/index.html") == true }
        // the version shown is the one the next check compares with
        page.openMore().click("检查更新")
        // The second check compares with 1.1.0 and finds nothing newer, so only the already-latest
        // toast appears.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun introAndFeedbackOpenTheirAppletsAndTheH5MenuRefreshesCopiesTheLinkAndOpensAbout() {
        val activity = openApplet("demo")
        // Clicks an entry and builds the container it asked for; the intent may have been started
        // from the activity or from the application context, so both shadows are checked.
        val shown = { item: String ->
            (activity.page() as ECWebFragment).openMore().click(item)
            val intent = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity
            val page = Robolectric.buildActivity(ECWebActivity::class.java, intent).setup().get().page() as ECWebFragment
            waitFor { shadowOf(page.wvContainer).lastLoadedUrl?.startsWith("file://") == true }
            shadowOf(page.wvContainer).lastLoadedUrl!!
        }
        // Intro opens the app center applet's detail page, passing the applet's guid as tabGuid.
        assertTrue(shown("介绍").endsWith("/appcenter/1.0.0/pages/detail/detail.html?tabGuid=guid-demo"))
        // Feedback opens the help center's feedback page with the applet's guid and name as query
        // parameters.
        assertTrue(shown("反馈").endsWith("/helpcenter/1.0.0/pages/feedback/feedback.html?applicationguid=guid-demo&applicationname=示例应用"))

        // The showh5detailfromappkey parameter ties this plain H5 page to the demo applet, which
        // is how its menu can open that applet's about page.
        val url = server.baseUrl() + "pages/privacy.html?showh5detailfromappkey=demo"
        val h5 = Robolectric.buildActivity(ECWebActivity::class.java, Intent().putExtra("pageUrl", url)).setup().get()
        val page = h5.page() as ECWebFragment
        // The H5 menu is only used after the H5 detail has arrived.
        waitFor { page.viewModel.aboutH5DetailLiveData.value != null }
        page.openMore().click("刷新")
        // reloadInvocations counts reload() calls on the WebView; refresh must make exactly one.
        assertEquals(1, shadowOf(page.wvContainer).reloadInvocations)
        page.openMore().click("复制链接")
        val clipboard = page.requireContext().getSystemService(android.content.ClipboardManager::class.java)
        // The copied link is the page's URL as opened, query included.
        assertEquals(url, clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        page.openMore().click("示例应用")
        val about = h5.page() as ECAboutAppletFragment
        waitFor { about.binding.tvTitle.text.isNotEmpty() }
        assertEquals("调用原生能力的示例小程序", about.binding.content.text.toString())
    }

    @Test
    fun reenterReloadsTheAppletAndRestartReopensIt() {
        val activity = openApplet("demo")
        val page = activity.page() as ECWebFragment
        page.openMore().click("重新进入")
        // Re-entering first blanks the WebView with about:blank, then loads the package page
        // again, which the wait below sees.
        assertEquals("about:blank", shadowOf(page.wvContainer).lastLoadedUrl)
        waitFor { shadowOf(page.wvContainer).lastLoadedUrl?.startsWith("file://") == true }
        page.openMore().click("重启")
        // Restart finishes this activity and starts a new container for the same appId.
        assertTrue(activity.isFinishing)
        assertEquals("demo", shadowOf(activity).nextStartedActivity.getStringExtra("appId"))
    }

    @Test
    fun moreMenuAddsAndRemovesTheAppletFromTheUsersCommonApplicationsAndAboutsMenuAddsIt() {
        logIn(withInfo = true)
        val activity = openApplet("demo")
        val page = activity.page() as ECWebFragment
        // The more-tools service holds each applet's common state by guid; the test waits until
        // demo's is "0" before offering to add it.
        val tools = page.moreToolsServiceProvider as WplMoreToolsServiceImpl
        waitFor { tools.commonMap["guid-demo"] == "0" }
        page.openMore().click("添加常用")
        waitFor { ShadowToast.getTextOfLatestToast() == "已添加到常用" }
        // The server now lists demo's guid among this user's common applications.
        assertTrue(server.commonApplications("u-0001").contains("guid-demo"))

        page.openMore().click("取消常用")
        waitFor { ShadowToast.getTextOfLatestToast() == "已取消常用" }
        // Removing it leaves only the applet that was already common.
        assertEquals(setOf("guid-hello"), server.commonApplications("u-0001"))

        page.openMore().click("示例应用")
        val about = activity.page() as ECAboutAppletFragment
        // The about page has its own capsule menu, opened the same way as the applet's.
        about.toolbarBinding.root.findViewById<ECPrimeAuxiliaryView>(R.id.toolbar_right_a)!!.ivMain.performClick()
        shadowOf(getMainLooper()).idle()
        val menu = ShadowDialog.getLatestDialog()
        // Empty TextViews are dropped so only the three labels are compared, in order.
        assertEquals(listOf("添加到我的应用", "设置", "反馈"), menu.window!!.decorView.texts().map { it.text.toString() }.filter { it.isNotEmpty() })
        menu.click("添加到我的应用")
        waitFor { ShadowToast.getTextOfLatestToast() == "已添加到常用" }
        // Adding from about reaches the same server list as adding from the applet's menu.
        assertTrue(server.commonApplications("u-0001").contains("guid-demo"))
    }
}
