/*
 * Drives the bridge scopes of an ECApiPage that is opened fresh before each test. A call is made
 * with app.send or app.call. The test then acts on the resulting dialog, popup, toolbar, snackbar
 * or started activity as a user would, and app.answer reads the reply for the port that send
 * returned. Because send hands back that port before any reply exists, the UI step must come
 * between send and answer. app.call is used where the reply is read straight away. Each test
 * compares reply fields such as which, content or keyword with the choice the user made.
 */
package com.quaralia.ec.api

import android.content.ClipboardManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper.getMainLooper
import android.graphics.Bitmap
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quaralia.ServerTest
import com.quaralia.allViews
import com.quaralia.app.R
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.core.db.ECDbRepository
import com.quaralia.ec.ui.widget.view.WaterMark
import com.quaralia.scan.CaptureHelper
import com.quaralia.scan.custom.CustomCaptureActivity
import com.quaralia.scan.middleware.CaptureHolderActivity
import com.quaralia.ui.component.search.CommonSearchActivity
import com.quaralia.waitFor
import com.quaralia.workplatform.helper.WplLoginHelper
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

/** The ui, navigator, storage, util, tool and xy scopes, called from the stub's "apis" applet through the bridge. */
@RunWith(RobolectricTestRunner::class)
class ECUiApisTest : ServerTest() {
    private lateinit var app: ECApiPage

    @Before
    fun openApplet() {
        app = ECApiPage()
    }

    /**
     * Clicks the view showing text inside the most recently shown dialog's decor view. The !!
     * fails the test at once if that dialog has no window.
     */
    private fun dialogClick(text: String) = click(latestDialog.window!!.decorView, text)

    @Test
    fun dialogsAnswerTheUsersChoice() {
        val confirm = app.send("ui", "confirm", """{"title":"确认","message":"继续？","buttonLabels":["取消","确定"]}""")
        dialogClick("确定")
        // which is the index of the pressed label in buttonLabels: 确定 is the second entry, so 1.
        assertEquals(1, app.answer(confirm).data()["which"].asInt)

        val prompt = app.send("ui", "prompt", """{"title":"名字","buttonLabels":["取消","好"],"maxLength":3}""")
        latestDialog.window!!.decorView.allViews().filterIsInstance<EditText>().single().setText("张三丰啊")
        dialogClick("好")
        // The text set is four characters long, and with maxLength 3 the reply's content holds
        // only the first three.
        assertEquals("张三丰", app.answer(prompt).data()["content"].asString)

        // all checked through the "select all" row, then one unchecked: the rows' own indexes come back
        val multi = app.send("ui", "selectMulti", """{"title":"水果","items":["苹果","香蕉","橙子"],"isShowSelectAll":"1"}""")
        dialogClick("水果（多选）")
        dialogClick("全选")
        dialogClick("香蕉")
        dialogClick("确定")
        // The indexes are those of items: 苹果 is 0 and 橙子 is 2, while 香蕉 (1) was unchecked after
        // select-all. The select-all row adds no index of its own.
        assertEquals("[0,2]", app.answer(multi).data()["which"].toString())

        val single = app.send("ui", "select", """{"title":"等级","items":["甲","乙"]}""")
        dialogClick("乙")
        assertEquals(1, app.answer(single).data()["which"].asInt)
        // An empty item list is answered with code 0 on the immediate reply of call, with no
        // dialog to click.
        assertEquals(0, app.call("ui", "select", """{"items":[]}""")["code"].asInt)

        val debug = app.send("ui", "showDebugDialog", """{"debugInfo":"trace-1"}""")
        dialogClick("复制")
        assertEquals(1, app.answer(debug).data()["which"].asInt)
        // Pressing 复制 both answers which 1 and puts debugInfo on the system clipboard, where it is
        // read back as the first clip item.
        assertEquals("trace-1", app.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        val pop = app.send("ui", "popWindow", """{"titleItems":["扫一扫","设置"],"iconItems":["",""]}""")
        // The popup is not a dialog, so it is found as the application's latest PopupWindow. 设置 is
        // the second title, hence which 1.
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "设置")
        assertEquals(1, app.answer(pop).data()["which"].asInt)

        val sheet = app.send("ui", "actionSheet", """{"items":["拍照","相册"]}""")
        latestDialog.cancel()
        // Cancelling the sheet without choosing an item is answered with which -1.
        assertEquals(-1, app.answer(sheet).data()["which"].asInt)
    }

    @Test
    fun pickerWaitingSnackbarWatermarkAndRefresh() {
        val month = app.send("ui", "pickMonth", """{"datetime":"2024-05"}""")
        dialogClick("OK")
        // The picker opens on the given month, and OK returns it unchanged in the same year-month
        // form.
        assertEquals("2024-05", app.answer(month).data()["month"].asString)

        app.call("ui", "showWaiting", """{"message":"加载中"}""")
        // The waiting dialog is captured before closeWaiting, so the later check is made on that
        // same instance and not on whatever dialog is latest by then.
        val waiting = latestDialog
        assertTrue(waiting.isShowing)
        app.call("ui", "closeWaiting")
        assertFalse(waiting.isShowing)

        app.send("ui", "toast", """{"message":"你好"}""")
        assertEquals("你好", ShadowToast.getTextOfLatestToast())
        val snack = app.send("ui", "toastAndEvent", """{"message":"已删除","buttonName":"撤销"}""")
        // toastAndEvent shows a snackbar in the activity's window with buttonName as its action.
        // Pressing that action answers code 1 on the port send returned.
        click(app.activity.window.decorView, "撤销")
        assertEquals(1, app.answer(snack)["code"].asInt)

        app.call("ui", "addWaterMark", """{"title":"内部资料"}""")
        // The watermark is installed as the foreground of the web view container. Removing it
        // leaves that foreground null.
        assertTrue(app.page.wvContainer.foreground is WaterMark)
        app.call("ui", "removeWaterMark")
        assertNull(app.page.wvContainer.foreground)

        // a pull fires OnSwipeRefresh to the port that enabled it
        val refresh = app.send("ui", "pullToRefreshEnable")
        val layout = app.page.rootBinding.srlRefresh
        assertTrue(layout.isEnabled)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh event's ecLongTermPort equals the port returned by the enabling send.
        assertEquals(refresh, app.answer(refresh).data()["ecLongTermPort"].asString)
        assertEquals(1, app.call("ui", "pullToRefreshStop")["code"].asInt)
    }

    @Test
    fun navigatorTitleButtonsAndSearchBar() {
        val toolbar = app.page.toolbarBinding
        app.call("navigator", "setTitle", """{"title":"新标题"}""")
        assertEquals("新标题", toolbar.toolbarTitle.text.toString())

        val right = app.send("navigator", "setRightBtn", """{"text":"保存","which":1}""")
        click(toolbar.rightContainer, "保存")
        // Clicking the button answers with port set to the port of the setRightBtn call.
        assertEquals(right, app.answer(right)["port"].asString)

        val tabs = app.send("navigator", "setMultiTitle", """{"titles":["待办","已办"]}""")
        // The titles become tabs of a single TabLayout in the toolbar's centre container, and
        // selecting the tab at index 1 answers which 1.
        toolbar.toolbarCenterContainer.allViews().filterIsInstance<TabLayout>().single().run { selectTab(getTabAt(1)) }
        assertEquals(1, app.answer(tabs).data()["which"].asInt)

        app.send("navigator", "setSearchBar", """{"placeholder":"搜索事项"}""")
        // The search view exists only after setSearchBar, hence the !!; its hint is the
        // placeholder passed in.
        val search = app.page.searchView!!
        assertEquals("搜索事项", search.binding.etSearch.hint.toString())
        // setSearchWord echoes the keyword in its reply, and getSearchWord then returns the same
        // value.
        assertEquals("报销", app.call("navigator", "setSearchWord", """{"keyword":"报销"}""").data()["keyword"].asString)
        assertEquals("报销", app.call("navigator", "getSearchWord").data()["keyword"].asString)
        app.send("navigator", "hideSearchBar")
        // Hiding sets the search view to GONE; the same instance is still reachable for the check.
        assertEquals(android.view.View.GONE, search.visibility)
    }

    @Test
    fun storageUtilAndTool() {
        app.call("storage", "setItem", """{"data":{"name":"张三","age":"30"}}""")
        assertEquals("""{"name":"张三","age":"30"}""", app.call("storage", "getItem", """{"key":["name","age"]}""").data().toString())
        app.call("storage", "removeItem", """{"key":["age"]}""")
        // Keys asked for but not stored are left out of the reply rather than returned as null:
        // after age is removed only name comes back.
        assertEquals("""{"name":"张三"}""", app.call("storage", "getItem", """{"key":["name","age"]}""").data().toString())
        // a write that fails half-way keeps what was stored
        thread { runCatching { runBlocking { ECDbRepository.from("apis").replaceJson(JsonParser.parseString("""{"a":"1","b":null}""").asJsonObject) } } }.join()
        // runCatching keeps the failing write from ending the test, and join waits for it to
        // finish. This read therefore sees the state after that write, with name still stored as
        // before.
        assertEquals("""{"name":"张三"}""", app.call("storage", "getItem", """{"key":["name","age"]}""").data().toString())
        app.call("storage", "setItem", """{"isShared":"1","data":{"city":"苏州"}}""")
        assertEquals("苏州", app.call("storage", "getShareItem", """{"key":["city"]}""").data()["city"].asString)
        // isShared 1 writes to the shared store: getShareItem finds city, while the applet's own
        // getItem answers an empty object for it.
        assertEquals("{}", app.call("storage", "getItem", """{"key":["city"]}""").data().toString())
        // the applet's platform parameters come from its detail
        assertEquals("green", app.call("storage", "getPlatformParam", """{"key":["theme"]}""").data()["theme"].asString)

        // a provider of this app gets the page's dataMap as its params
        assertEquals("unknown method: read", app.call("util", "invokePluginApi",
            """{"path":"dailyrecords.provider.localOperation","dataMap":{"method":"read"}}""")["msg"].asString)
        // Without a path the call is refused with the params-not-correct message, read from
        // resources so the comparison holds in any locale.
        assertEquals(app.activity.getString(R.string.ec_error_params_not_correct), app.call("util", "invokePluginApi", """{"dataMap":{}}""")["msg"].asString)
        // the preview addresses of the signed-in user's info; an empty one is left out
        LocalKVUtil.setConfigValue(WplLoginHelper.KEY_USER_INFO, """{"previewurl":"http://127.0.0.1:8089/pv/","previebnwurl":"","repalceurl":"http://r/"}""")
        // previebnwurl is empty, so it is missing from the reply. previewurl comes back under the
        // key previewUrl, and repalceurl keeps its name.
        assertEquals("""{"previewUrl":"http://127.0.0.1:8089/pv/","repalceurl":"http://r/"}""", app.call("util", "getPreviewUrl").data().toString())
        assertTrue(app.call("tool", "getLanguageType").data()["languagetype"].asString.isNotEmpty())
        // Only presence is checked: languagetype must be non-empty and the app params must contain
        // sso_url.
        assertTrue(app.call("tool", "getAppParams").data().has("sso_url"))
    }

    /**
     * Native graphics mode gives the generated QR bitmap real pixels to compress and to decode
     * again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scannedLinkOpensAndSearchedKeywordComesBack() {
        // util.scan without needResult: the scanned link is opened as a page
        val context = RuntimeEnvironment.getApplication()
        val url = server.baseUrl() + "pages/service.html"
        // The QR code for the test server's page is written to a PNG in the cache dir, and the
        // capture activity reads it through EXTRA_IMAGE.
        val picture = File(context.cacheDir, "qr.png").apply { outputStream().use { CaptureHelper.generateQRCode(url)!!.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        app.send("util", "scan")
        // The intent util.scan started is taken from the application's shadow, given the picture
        // path, and set up as CustomCaptureActivity.
        Robolectric.buildActivity(CustomCaptureActivity::class.java, shadowOf(context).nextStartedActivity.putExtra(CaptureHolderActivity.EXTRA_IMAGE, picture.path)).setup()
        // Peeking rather than taking leaves the intent in place, so the next line can still read
        // its pageUrl extra.
        waitFor { shadowOf(context).peekNextStartedActivity() != null }
        assertEquals(url, shadowOf(context).nextStartedActivity.getStringExtra("pageUrl"))

        // util.goSearch opens the common search page with the page's params; its keyword comes back
        val search = app.send("util", "goSearch", """{"agent":"ui","action":"showCustomCard","params":{"javascriptcode":"javascript:ecQuery()"}}""")
        // goSearch starts the search page for a result, so that page's result code and intent are
        // handed back by hand with receiveResult.
        val started = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals("showCustomCard", started.intent.getStringExtra("action"))
        val page = Robolectric.buildActivity(CommonSearchActivity::class.java, started.intent).setup().get()
        // Firing IME_ACTION_SEARCH after typing is what makes the search page set the result that
        // carries the keyword.
        page.findViewById<EditText>(R.id.et_search)!!.run { setText("报销"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals("报销", app.answer(search).data()["keyword"].asString)
    }

    @Test
    fun appsOwnXyScope() {
        // WeChat is asked through its SDK; without it the user is told to install it
        app.send("xy", "openWechatMiniprogram", """{"userName":"gh_000000000000","path":"/pages/index/index","miniprogramType":0}""")
        assertEquals(app.activity.getString(R.string.xy_wechat_install), ShadowToast.getTextOfLatestToast())
        app.send("xy", "startBaiduMapNavi", """{"endName":"北京市","latitude":"39.945","longitude":"116.404"}""")
        val baidu = shadowOf(app.activity).nextStartedActivity
        // The intent is started even though that map app is not installed here. Its package and
        // its direction URI are built from endName, latitude and longitude.
        assertEquals("com.baidu.BaiduMap" to "bdapp://map/direction?destination=latlng:39.945,116.404|name:北京市&mode=driving&src=某某公司", baidu.`package` to baidu.dataString)
        app.send("xy", "startTencentMapNavi", """{"endName":"北京市","latitude":"39.945","longitude":"116.404"}""")
        // This map app, when it is missing, is refused with a toast instead of an intent.
        assertEquals("未安装腾讯地图，无法进行导航", ShadowToast.getTextOfLatestToast())
        // AMap navigation when AMap is installed
        shadowOf(app.activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.autonavi.minimap"
            // The ApplicationInfo carries the same package name as the PackageInfo it belongs to.
            applicationInfo = ApplicationInfo().also { it.packageName = packageName }
        })
        app.send("xy", "startGaoDeMapNavi", """{"endName":"北京市","latitude":"39.945","longitude":"116.404"}""")
        val nav = shadowOf(app.activity).nextStartedActivity
        assertEquals("com.autonavi.minimap", nav.`package`)
        // Only the route URI's prefix and destination part are fixed. The message argument prints
        // the whole URI if the check fails.
        assertTrue(nav.dataString!!, nav.dataString!!.startsWith("androidamap://route?") && nav.dataString!!.contains("&dlat=39.945&dlon=116.404&dname=北京市"))
        // the cloud-signature call is answered with the signet SDK's result: here the user closes its pad
        val sign = app.send("xy", "XYBJCASynergySignatureApi", """{"url":"u","appId":"a","method":"sign","parameters":"{}"}""")
        // The signing pad appears only after the main looper is idled. The reply's result is
        // itself a JSON string, so it is parsed again to read status.
        shadowOf(getMainLooper()).idle()
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals("1", JsonParser.parseString(app.answer(sign).data()["result"].asString).asJsonObject["status"].asString)
    }
}
