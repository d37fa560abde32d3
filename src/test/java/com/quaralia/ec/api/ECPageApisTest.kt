/*
 * Opens a new applet page before every test and sends requests through the bridge with ECApiPage.
 * Each test checks the answer's code, msg and data, and also what the call did on the device:
 * started activities, written files, clipboard contents, toolbar views and what the test server
 * received. Calls that start another activity are completed by hand: the recorded intent is built
 * into an activity and, for results, its result code and intent are passed back to the caller's
 * shadow. Native graphics mode makes bitmaps really encode and decode for the screenshot and image
 * upload checks.
 */
package com.quaralia.ec.api

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.google.gson.JsonObject
import com.quaralia.ServerTest
import com.quaralia.allViews
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.ec.R
import com.quaralia.ec.business.view.ECFileChooseActivity
import com.quaralia.ec.core.utils.ECFileUtil
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.newActivity
import com.quaralia.workplatform.features.download.WplDownloadActivity
import com.quaralia.workplatform.features.init.WplInitActivity
import org.junit.Assert.assertArrayEquals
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
import java.io.File

/** The event, io, page, runtime and stream scopes, called from the stub's "apis" applet through the bridge. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ECPageApisTest : ServerTest() {
    private lateinit var app: ECApiPage
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun openApplet() {
        // A new page for each test keeps ports, listeners and registrations from carrying over
        // between tests.
        app = ECApiPage()
    }

    @Test
    fun eventBusLifecycleKeysAndReadiness() {
        // on keeps its port open, so the later emit is answered on that port with the emitted
        // data.
        val on = app.send("event", "on", """{"key":"greet"}""")
        app.send("event", "emit", """{"key":"greet","data":{"from":"apis"}}""")
        assertEquals("apis", app.answer(on).data()["from"].asString)
        val once = app.send("event", "once", """{"key":"bye"}""")
        app.send("event", "emit", """{"key":"bye"}""")
        // once is answered with success when its key is emitted.
        assertEquals(1, app.answer(once)["code"].asInt)
        // OnPageStart fired before anyone listened: it is replayed on registration
        val reg = app.send("event", "registerEvent", """{"key":"OnPageStart"}""")
        // Long-term registrations report their own port back as ecLongTermPort.
        assertEquals(reg, app.answer(reg).data()["ecLongTermPort"].asString)
        assertEquals(1, app.call("event", "isRegisterEvent", """{"key":"OnPageStart"}""").data()["isRegister"].asInt)
        app.call("event", "unRegisterEvent", """{"key":"OnPageStart"}""")
        assertEquals(0, app.call("event", "isRegisterEvent", """{"key":"OnPageStart"}""").data()["isRegister"].asInt)
        // A jsApiList of plain strings is refused with code 0.
        assertEquals(0, app.call("event", "config", """{"jsApiList":["x"]}""")["code"].asInt)
        // an extra scope by API class name
        app.call("event", "config", """{"jsApiList":[{"lang":"a.b.ECToolApi"}]}""")
        assertEquals(1, app.call("lang", "getLanguageType")["code"].asInt)
        app.send("event", "dispatchEventToNative", """{"key":"DOMContentUnLoaded"}""")
        // DOMContentUnLoaded closes the container.
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun downloadPickAndHandleFiles() {
        // Storage permission is granted first; with isBackground "1" the answer carries the saved
        // path with no download page involved.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val url = server.baseUrl() + "files?filename=app_icon.png"
        val path = app.call("io", "downloadFile", """{"url":"$url","fileName":"icon.png","isBackground":"1"}""").data()["path"].asString
        // The file lands in the attach folder under the requested fileName.
        assertEquals(File(ECFileUtil.getAttachFolder(), "icon.png").path, path)
        // Byte for byte the file the server serves.
        assertArrayEquals(File("stubs/server/data/files/app_icon.png").readBytes(), File(path).readBytes())

        // the chooser lists the downloaded file; the page gets the picked path
        val port = app.send("io", "selectFile", """{"multi":0}""")
        // selectFile starts the chooser for a result; its answer only comes once that result is
        // handed back.
        val started = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(ECFileChooseActivity::class.java.name, started.intent.component?.className)
        val chooser = Robolectric.buildActivity(ECFileChooseActivity::class.java, started.intent).setup().get()
        val list = chooser.window.decorView.allViews().filterIsInstance<ListView>().single()
        // Picks the row showing icon.png by its position in the list.
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == "icon.png" }, 0)
        // receiveResult delivers the chooser's result to the applet's activity as if the chooser
        // had returned.
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals(path, app.answer(port).data()["resultData"].asString)

        assertEquals(File(path).length(), app.call("io", "getFileSize", """{"path":"$path"}""").data()["size"].asLong)
        // newName and newSuffix are joined into the new file name, "logo" and ".png" giving
        // logo.png.
        val renamed = app.call("io", "renameFile", """{"path":"$path","newName":"logo","newSuffix":".png"}""").data()["path"].asString
        assertEquals("logo.png", File(renamed).name)
        app.call("io", "openFile", """{"path":"$renamed"}""")
        val view = shadowOf(app.activity).nextStartedActivity
        // openFile shares through the app's FileProvider, which maps the attach folder to
        // files/ec/attach, with the type taken from the .png suffix.
        assertEquals("content://${context.packageName}.fileprovider/files/ec/attach/logo.png" to "image/png", view.dataString to view.type)
        val copy = File(context.cacheDir, "copy/logo.png").path
        // newPath names the target file itself, and its copy directory did not exist beforehand.
        app.call("io", "copyFile", """{"path":"$renamed","newPath":"$copy"}""")
        assertTrue(File(copy).exists())
        assertEquals(1, app.call("io", "deleteFile", """{"path":"$copy"}""")["code"].asInt)
        assertFalse(File(copy).exists())
        // Once deleted, getFileSize answers with the file-not-exists message.
        assertEquals(context.getString(R.string.ec_error_file_not_exists), app.call("io", "getFileSize", """{"path":"$copy"}""")["msg"].asString)
        val shot = app.call("io", "screenShot", """{"captureType":1}""").data()["info0"].asString
        // report with only a url is refused with the params-not-correct message.
        assertEquals(context.getString(R.string.ec_error_params_not_correct), app.call("io", "report", """{"url":"u"}""")["msg"].asString)
        // 0xFF is the first byte of a JPEG, so the screenshot was written as JPEG.
        assertEquals(0xFF.toByte(), File(shot).readBytes()[0])
    }

    @Test
    fun defaultDownloadGoesThroughTheWorkPlatformPage() {
        val url = server.baseUrl() + "files?filename=app_icon.png"
        // Without isBackground, downloadFile starts the work platform's download page, which is
        // built here from the recorded intent.
        fun page(params: String): Pair<String, WplDownloadActivity> {
            val port = app.send("io", "downloadFile", params)
            val started = shadowOf(app.activity).nextStartedActivity
            return port to Robolectric.buildActivity(WplDownloadActivity::class.java, started).setup().get()
        }
        // autostart: the file arrives at once and the page's call gets its path
        val (auto, _) = page("""{"url":"$url","fileName":"auto.png","defaultStart":"1"}""")
        // With defaultStart "1" the download runs without a click and the page's call gets the
        // saved path.
        val path = app.answer(auto).data()["path"].asString
        assertArrayEquals(File("stubs/server/data/files/app_icon.png").readBytes(), File(path).readBytes())
        // else the button starts it; a file the server lacks is answered with the failure
        val (manual, download) = page("""{"url":"${url}x","fileName":"none.png"}""")
        val button = download.requireViewById<View>(com.quaralia.app.R.id.btn_download)
        assertTrue(button.isEnabled) // not started: it is disabled while downloading
        button.performClick()
        // The failure message carries the server's 404 status.
        assertTrue(app.answer(manual)["msg"].asString.startsWith("download failed: 404"))
    }

    @Test
    fun openedPageHandsItsResultBackOnClose() {
        val first = app.page
        val url = server.baseUrl() + "pages/service.html"
        val open = app.send("page", "open", """{"pageUrl":"$url"}""")
        // open pushes a second page into the same activity, making currentFragmentNum 2.
        assertEquals(2, app.activity.currentFragmentNum)
        assertEquals(url, shadowOf(app.page.wvContainer).lastLoadedUrl)
        app.send("page", "close", """{"resultData":{"ok":1}}""")
        // Closing it hands resultData to the first page's open call, answered on that page's
        // WebView.
        assertEquals(1, app.answer(open, first).data().getAsJsonObject("resultData")["ok"].asInt)

        // a page in another host opens a new container for its result
        val tab = newActivity()
        // A web page hosted in a plain activity, outside any container.
        val h5 = ECWebFragment.newInstance(Bundle().apply { putString("pageUrl", url) })
        tab.supportFragmentManager.beginTransaction().add(android.R.id.content, h5).commitNow()
        val fromTab = app.send("page", "open", """{"pageUrl":"$url"}""", h5)
        // From there, open starts a new container for a result instead of pushing a page.
        val request = shadowOf(tab).nextStartedActivityForResult
        val opened = Robolectric.buildActivity(ECWebActivity::class.java, request.intent).setup().get()
        app.send("page", "close", """{"resultData":{"n":2}}""", opened.supportFragmentManager.findFragmentByTag("1") as ECWebFragment)
        // The container's result is passed back to the host, which answers the hosted page's open
        // call.
        shadowOf(tab).receiveResult(request.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
        assertEquals(2, app.answer(fromTab, h5).data().getAsJsonObject("resultData")["n"].asInt)

        app.send("page", "showError", """{"type":1}""")
        // showError type 1 switches the first page to the unknown-error state.
        assertEquals(ViewState.UNKNOWN_ERROR, first.rootBinding.multiStateView.currentViewState)
        // a route where no class has that name
        app.send("page", "openLocal", """{"className":"/activity/fileChoose2Activity","data":{"from":"apis"}}""")
        val local = shadowOf(app.activity).nextStartedActivity
        assertEquals(ECFileChooseActivity::class.java.name, local.component?.className)
        // The entries of data are copied onto the started intent as string extras.
        assertEquals("apis", local.getStringExtra("from"))
    }

    @Test
    fun runtimeAnswersAndGpsIcon() {
        assertEquals(context.packageManager.getPackageInfo(context.packageName, 0).versionName,
            app.call("runtime", "getAppVersion").data()["version"].asString)
        // The platform URL is the server's base followed by rest/mobile/.
        assertEquals(server.baseUrl() + "rest/mobile/", app.call("runtime", "getPlatformUrl").data()["platformUrl"].asString)
        val can = app.call("runtime", "canIUse", """{"apis":["ec.ui.toast","ec.io.selectFile","ec.ui.nosuch"]}""").data()
        // canIUse answers 1 for each known api and -1 for an unknown one, keyed by the full name.
        assertEquals(listOf(1, 1, -1), listOf("ec.ui.toast", "ec.io.selectFile", "ec.ui.nosuch").map { can[it].asInt })
        // A request without apis is refused with "empty apis".
        assertEquals("empty apis", app.call("runtime", "canIUse")["msg"].asString)
        // a url no app opens (here none) is answered with the failure
        shadowOf(context).checkActivities(true)
        var opened: JsonObject? = null
        // openUrl is called directly on a new API object with an empty request; the callback
        // receives the answer.
        ECAppletRuntimeApi().openUrl(JsonObject()) { opened = it }
        assertEquals(0, opened!!["code"].asInt)
        // The app's own package counts as installed.
        assertEquals(1, app.call("runtime", "isApplicationExist", """{"packageName":"${context.packageName}"}""").data()["isExist"].asInt)
        app.call("runtime", "clipboard", """{"text":"复制的字"}""")
        assertEquals("复制的字", (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        app.call("runtime", "launchApp", """{"packageName":"${context.packageName}"}""")
        // Launching the app's own package starts WplInitActivity from the application context.
        assertEquals(WplInitActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)

        val toolbar = app.page.toolbarBinding.rightContainer
        app.call("runtime", "updateGPSSignals", """{"strength":2}""")
        // Strength 2 puts a signal view described as STRONG into the toolbar's right container.
        assertEquals("STRONG", toolbar.findViewById<android.view.View>(R.id.ec_gps_signal)!!.contentDescription)
        app.call("runtime", "closeGPSSignals")
        // Closing the signal removes the view from the toolbar entirely.
        assertNull(toolbar.findViewById<android.view.View>(R.id.ec_gps_signal))
    }

    @Test
    fun streamFetchesAndUploadsCompressedImage() {
        val echo = server.baseUrl() + "rest/mobile/stream/echo"
        val res = app.call("stream", "fetch", """{"url":"$echo","method":"POST","headers":{"Content-Type":"application/json","X-From":"apis"},"body":{"hello":"world"}}""").data()
        assertEquals(200, res["status"].asInt)
        val custom = res.getAsJsonObject("body").getAsJsonObject("custom")
        assertEquals("""{"hello":"world"}""", custom["body"].asString)
        // The echo endpoint returns what it received under body.custom; header names come back in
        // lower case, so X-From is read as x-from.
        assertEquals("apis", custom.getAsJsonObject("headers")["x-from"].asString)
        // A 404 from the server is still an answered call, with the status in data.
        assertEquals(404, app.call("stream", "fetch", """{"url":"${server.baseUrl()}nosuch","method":"GET"}""").data()["status"].asInt)
        // Any method other than POST or GET is refused before a request is made.
        assertEquals("method must be POST or GET", app.call("stream", "fetch", """{"url":"$echo","method":"PUT"}""")["msg"].asString)
        val plus = app.call("stream", "fetch", """{"url":"$echo","method":"POST","headers":{"Content-Type":"application/json"},"body":{"q":"a+b 100%"}}""").data()
        // "+" and "%" reach the server unchanged inside the JSON body.
        assertEquals("""{"q":"a+b 100%"}""", plus.getAsJsonObject("body").getAsJsonObject("custom")["body"].asString)
        // A null body is accepted and the request still goes out.
        assertEquals(200, app.call("stream", "fetch", """{"url":"$echo","method":"POST","body":null}""").data()["status"].asInt)

        val big = File(context.cacheDir, "big.png").apply {
            // A 3000 by 1500 PNG written at full quality, large enough to be compressed before
            // upload.
            outputStream().use { Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val up = app.call("stream", "uploadMultipartFile", """{"url":"${server.baseUrl()}rest/mobile/stream/upload","headers":{},
            "file":{"path":"${big.path}","fileName":"big.png","name":"file","mediaType":"image/jpeg"},"dataForm":{"folder":"图"}}""")
        val stored = up.data().getAsJsonObject("body").getAsJsonObject("custom")
        assertEquals("big.png", stored["name"].asString)
        assertEquals("图", stored.getAsJsonObject("fields")["folder"].asString)
        val bytes = server.uploadedFiles().last().toFile().readBytes()
        // The size the server reports equals the bytes it stored, so the stored file is the
        // compressed one.
        assertEquals(stored["size"].asInt, bytes.size)
        // Luban re-encoded it as a JPEG scaled to at most 1280 px
        assertEquals(0xFF.toByte() to 0xD8.toByte(), bytes[0] to bytes[1])
        // inJustDecodeBounds reads only the image's size, without decoding pixels.
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // The 3000 px width comes out as 750.
        assertEquals(750, bounds.outWidth)
        // headers and dataForm may be left out
        val note = File(context.cacheDir, "note.txt").apply { writeText("n") }
        // A text file is uploaded as is, and its name comes back from the server.
        assertEquals("note.txt", app.call("stream", "uploadMultipartFile", """{"url":"${server.baseUrl()}rest/mobile/stream/upload",
            "file":{"path":"${note.path}","fileName":"note.txt","name":"file"}}""").data().getAsJsonObject("body").getAsJsonObject("custom")["name"].asString)
    }
}
