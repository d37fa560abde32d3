/*
 * Exercises the home tab fragment XFBMainModuleFragment against the test server. setUp logs in,
 * stores the user info and the URLs start-up would set, loads the tab list, configures
 * MessageModel, opens the tab, and waits for five cards and the weather text. cards() returns the
 * CardView children of the container in order, which is what the tests index into. The tests cover
 * the default portal, portal switching and its empty state, editing card order, refresh, cached
 * cards without the server, app clicks, the EJS web card's settings, links and geolocation prompt,
 * and Weex and banner cards being released when they leave.
 */
package com.quaralia.workarea.project.view

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import com.tbruyelle.rxpermissions2.RxPermissions
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.ServerTest
import com.quaralia.allViews
import com.quaralia.openHomeTab
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.app.view.EditCardActivity
import com.quaralia.app.widget.card.BannerCardView
import com.quaralia.app.widget.card.gridcard.GridCardView
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.ejs.view.cardview.ExpandableWebCardView
import com.quaralia.ejs.view.cardview.WebCardView
import com.quaralia.message.model.MessageModel
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.ui.widget.card.CardView
import com.quaralia.waitFor
import com.quaralia.workarea.R
import com.quaralia.workarea.presenter.XYMainModulePresenter
import com.quaralia.workarea.project.weight.BannersCardView
import com.quaralia.workplatform.helper.WplLoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTabTest : ServerTest() {
    private lateinit var home: XFBMainModuleFragment

    @Before fun setUp() {
        // Logs in first, before any call that needs the token.
        logIn()
        LocalKVUtil.setConfigValue(WplLoginHelper.KEY_USER_INFO, """{"loginid":"zhangsan"}""")
        for (key in listOf("ejs_weather_url", "ejs_wtUrl", "oauth-rest-url")) LocalKVUtil.setConfigValue(key, server.baseUrl() + "rest/mobile/")
        // The tab list is loaded synchronously before the tab is opened.
        SystemApiCall.getTabList().blockingFirst()
        MessageModel.getInstance().initConfig("quaralia-stub", server.baseUrl() + "rest/mobile/", "") // as the start params set it
        home = openHomeTab()
        // The cards and the weather load separately, so the wait covers both.
        waitFor { cards().size == 5 && home.weatherBinding.tvWd.text.isNotEmpty() }
    }

    /**
     * Non-card children are dropped; order follows the container.
     */
    private fun cards(): List<View> = home.binding.llCardContainer.let { c -> (0 until c.childCount).map { c.getChildAt(it) }.filter { it is CardView } }

    /**
     * Opens the portal list through the presenter, waits until a row with the name is laid out,
     * then clicks it.
     */
    private fun choosePortal(name: String) {
        home.presenter.clickPortalChange(home.portalFragment)
        val list = home.portalFragment.requireView().requireViewById<RecyclerView>(R.id.rv_portal)
        val rows = { (0 until list.childCount).map { list.getChildAt(it) as TextView } }
        waitFor { rows().any { it.text == name } }
        rows().first { it.text == name }.performClick()
    }

    @Test fun showsTheDefaultPortalsCardsTheWeatherAndThePendingCount() {
        assertEquals(listOf(BannerCardView::class, GridCardView::class, WebCardView::class, ExpandableWebCardView::class, CardView::class),
            cards().map { it::class })
        // The title shows the default portal's name.
        assertEquals("政务首页", home.dtTitle!!.text.toString())
        assertEquals("21°C", home.weatherBinding.tvWd.text.toString())
        assertEquals("良", home.weatherBinding.tvRate.text.toString())
        // single() fails if the container holds no Weex card or more than one.
        val weex = (0 until home.binding.llCardContainer.childCount).map { home.binding.llCardContainer.getChildAt(it) }.filterIsInstance<ECWeexCardView>().single()
        // The Weex render and the message count arrive on their own, so the wait covers both.
        waitFor { weex.childCount > 0 && home.topbarBinding.tvMessageNum.text.isNotEmpty() }
        assertTrue(weex.sdkInstance!!.bundleUrl.endsWith("/weex-demo/1.0.0/index.js")) // the stand-in rendered the server's applet
        assertEquals("3", home.topbarBinding.tvMessageNum.text.toString()) // the stub's pending waithandle messages
        assertEquals(View.VISIBLE, home.topbarBinding.tvMessageNum.visibility)
    }

    @Test fun switchingPortalShowsItsCardsOrItsEmptyState() {
        choosePortal("企业服务")
        waitFor { cards().size == 2 }
        assertEquals(listOf(GridCardView::class, WebCardView::class), cards().map { it::class })
        assertEquals("企业服务", home.dtTitle!!.text.toString())
        // The chosen portal is stored under a key joining "showing_protalguid_", the tab id
        // "tab_home" and the login id "zhangsan".
        assertEquals("p_company", LocalKVUtil.getConfigValue("showing_protalguid_tab_homezhangsan"))

        choosePortal("新闻资讯")
        // This portal has no cards, so the status view appears with the no-card text.
        waitFor { home.binding.flStatus.visibility == View.VISIBLE }
        assertEquals(0, cards().size)
        assertEquals(home.getString(R.string.main_status_no_card), home.binding.flStatus.requireViewById<TextView>(R.id.tv_status).text.toString())
    }

    @Test fun editedCardOrderIsSavedAndTheCardsRebuilt() {
        home.binding.qbtnEditCard.performClick()
        val intent = shadowOf(home.requireActivity()).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditCardActivity::class.java, intent.intent).setup().get()
        // Finds the rows by layout: the save button's parent holds a ScrollView first, and the
        // ScrollView wraps the row list.
        val rows = ((edit.requireViewById<View>(R.id.edit_card_save).parent as LinearLayout).getChildAt(0) as android.widget.ScrollView).getChildAt(0) as LinearLayout
        // Rows appear after loading, so the wait lasts until all 6 are present.
        waitFor { rows.childCount == 6 }
        ((rows.getChildAt(0) as LinearLayout).getChildAt(2)).performClick() // the banner one down
        edit.requireViewById<View>(R.id.edit_card_save).performClick()
        waitFor { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The edit page was built by hand rather than through the fragment's request, so its
        // result is delivered by hand.
        home.onActivityResult(3, Activity.RESULT_OK, null) // the request code MainModuleFragment asked with
        waitFor { cards().firstOrNull() is GridCardView }
        // The grid and banner cards swapped places, showing the saved order drives the rebuild.
        assertEquals(listOf(GridCardView::class, BannerCardView::class), cards().take(2).map { it::class })
    }

    @Test fun pullToRefreshReusesTheWebCardsAndRebuildsTheOthers() {
        val web = cards()[2]
        val banner = cards()[0]
        // Sets the refreshing state the way a pull would, then refreshes; the wait lasts until
        // refreshing ends and the first card is a new object.
        home.binding.swipeRefreshLayout.isRefreshing = true
        home.refresh()
        waitFor { !home.binding.swipeRefreshLayout.isRefreshing && cards()[0] !== banner }
        assertTrue(cards()[0] is BannerCardView && cards()[0] !== banner)
        // The identity checks show the web card instance is kept while the banner is rebuilt.
        assertTrue(cards()[2] === web)
        assertEquals(5, cards().size)
    }

    @Test fun withoutTheServerTheCachedCardsAreShown() {
        // With the server stopped, the reopened tab shows the five cards cached by the load in
        // setUp.
        server.stop()
        home = openHomeTab()
        waitFor { cards().size == 5 }
        assertEquals(5, cards().size)
    }

    @Test fun anAppletAppOpensInTheContainer() {
        val found = ArrayList<View>()
        // Finds the app by its label in the grid card; its parent is the item that takes the
        // click.
        cards()[1].findViewsWithText(found, "示例应用", View.FIND_VIEWS_WITH_TEXT)
        (found.single().parent as View).performClick()
        val container = Robolectric.buildActivity(ECWebActivity::class.java, shadowOf(home.requireActivity()).nextStartedActivity).setup().get()
        // The container holds its page in a fragment tagged "1".
        val page = container.supportFragmentManager.findFragmentByTag("1") as ECWebFragment
        waitFor { shadowOf(page.wvContainer).lastLoadedUrl?.startsWith("file://") == true }
        assertTrue(shadowOf(page.wvContainer).lastLoadedUrl!!.endsWith("/demo/1.0.0/index.html"))
    }

    @Test fun appsThatNeedALoginOrAreNotBuiltDoNotOpen() {
        // An empty token counts as logged out.
        LocalKVUtil.setConfigValue(com.quaralia.core.net.OkHttpUtil.KEY_TOKEN, "")
        // Reaches the grid card's ViewPager, then the first row of its first page.
        val apps = cards()[1].requireViewById<android.widget.FrameLayout>(R.id.card_view_content).getChildAt(0) as androidx.viewpager.widget.ViewPager
        val row = (apps.getChildAt(0) as LinearLayout).getChildAt(0) as LinearLayout
        row.getChildAt(1).performClick() // 公积金: params needlogin=1
        // The toast text ends with a space and must match exactly.
        assertEquals("请先进行登录 ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        row.getChildAt(2).performClick() // 居住证: the not-built url
        assertEquals("应用建设中...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test fun ejsWebCardLocalPagesReadNoOtherFilesOrOriginsAndSecurePagesNoInsecureContent() {
        val settings = cards()[2].allViews().filterIsInstance<EJSWebView>().single().settings
        // Local pages may not read other files or other origins, and mixed content runs in
        // compatibility mode.
        assertEquals(listOf(false, false, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE),
            listOf(settings.allowFileAccessFromFileURLs, settings.allowUniversalAccessFromFileURLs, settings.mixedContentMode))
    }

    @Test fun ejsWebCardLoadsItsLinksAndHandsAppletsToTheContainerWithTheLocatingBanner() {
        val web = cards()[2].allViews().filterIsInstance<EJSWebView>().single()
        // The web card first loads the privacy page from the test server.
        assertEquals(server.baseUrl() + "pages/privacy.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.userAgentString.endsWith(" EpointEJS/M7_4.2.2-sp10-SNAPSHOT primordial"))
        // Hands the card's WebViewClient a main-frame GET request with a user gesture, as a tapped
        // link would produce.
        fun click(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url); override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = true; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>() })
        click(server.baseUrl() + "pages/service.html")
        assertEquals(server.baseUrl() + "pages/service.html", shadowOf(web).lastLoadedUrl)
        click("h5://demo/index.html")
        assertEquals(server.baseUrl() + "pages/service.html", shadowOf(web).lastLoadedUrl)
        val opened = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals(ECWebActivity::class.java.name, opened.component!!.className)
        assertEquals("h5://demo/index.html", opened.getStringExtra("pageUrl"))

        var allowed: Boolean? = null
        // The callback records the allow flag the card answers with.
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("http://127.0.0.1") { _, allow, _ -> allowed = allow }
        shadowOf(getMainLooper()).idle()
        // While the permission is pending, the web view shows exactly one TextView with the
        // locating text.
        assertEquals("当前正在定位中...", web.allViews().filterIsInstance<TextView>().single().text)
        val ask = home.requireActivity().supportFragmentManager.fragments.first { it is RxPermissions.RequestFragment }
        // Answers the RxPermissions request fragment with fine location granted.
        ask.onRequestPermissionsResult(42, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, allowed)
        // Once the answer arrives, the locating banner is removed.
        assertTrue(web.allViews().none { it is TextView })
    }

    @Test fun aPortalWithNoCachedCardsGetsNoneOfThePortalShownBefore() {
        val model = (home.presenter as XYMainModulePresenter).model
        // A portal guid with nothing cached yields an empty list rather than the cards of the
        // portal shown before.
        assertEquals(0, model.getLocalCardByProtalGuid("p_never_loaded").blockingFirst().first.size)
    }

    @Test fun aWeexCardLeftOutOfTheNewPortalIsReleased() {
        val weex = (0 until home.binding.llCardContainer.childCount).map { home.binding.llCardContainer.getChildAt(it) }.filterIsInstance<ECWeexCardView>().single()
        choosePortal("企业服务")
        waitFor { cards().size == 2 }
        // sdkInstance is null once the Weex card leaves with the portal switch.
        assertNull(weex.sdkInstance)
    }

    @Test fun aBannersCardStopsScrollingOffTheWindow() {
        LocalKVUtil.setConfigValue("ejs_zjlbt_key", "zjlbt")
        val banners = BannersCardView(home.requireActivity()).apply { initView(); refreshData() }
        home.binding.llCardContainer.addView(banners)
        // Reads the private mHandler by reflection; message 1 is the one the card keeps pending
        // while it scrolls.
        val handler = BannersCardView::class.java.getDeclaredField("mHandler").apply { isAccessible = true }.get(banners) as android.os.Handler
        waitFor { handler.hasMessages(1) }
        home.binding.llCardContainer.removeView(banners)
        // Removing the view from the window clears the pending message 1.
        assertFalse(handler.hasMessages(1))
    }
}
