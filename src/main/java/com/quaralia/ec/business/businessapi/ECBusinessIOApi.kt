/*
 * Extends the applet IO bridge with three calls that hand their work to other modules by route
 * name. report checks a request-log entry, builds a JSON record and writes it through the plugin
 * router's daily-records provider, calling back only on failure. selectFile opens the file chooser
 * page through the page router and picks the result handler by whether the caller is a Fragment or
 * a FragmentActivity. downloadFile either defers to the base implementation or remaps its params
 * into a workplatform page request whose result goes through DownloadFileCallBack.
 */
package com.quaralia.ec.business.businessapi

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.ec.business.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.ref.WeakReference

open class ECBusinessIOApi : ECAppletIOApi() {

    /**
     * 上报日志
     * 入参:
     *  成功时（successorfail值为1）无需传入request和response
     *  失败时（successorfail值为0）传入request和response
     * {
     *     "url": "",
     *     "successorfail": "0/1",
     *     "responsetime": "返回耗时，毫秒",
     *     "request": "请求报文（当successorfail为0时上报）",
     *     "response": "返回报文（当successorfail为0时上报）"
     * }
     */
    open fun report(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {

        // Params must be present; a missing or empty url, responsetime or successorfail is
        // rejected below.
        val urlStr = params!!["url"]?.asString
        val responseTime = params["responsetime"]?.asString
        val successorfail = params["successorfail"]?.asString
        if (urlStr.isNullOrEmpty() || responseTime.isNullOrEmpty() || successorfail.isNullOrEmpty()) {
            // Fails with the localized params error and returns before any record is built, so
            // nothing is written for a partial entry.
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_params_not_correct))
            return
        }

        val jsonObject = JsonObject()
        // Only the exact string "0" marks a failure; "1" or any other value logs just url and
        // responsetime. For a failure, a missing request or response is written as an empty
        // string, so both keys are present.
        if ("0" == successorfail) {
            var request = params["request"]?.asString
            if (request == null) {
                request = ""
            }
            jsonObject.addProperty("request", request)
            var response = params["response"]?.asString
            if (response == null) {
                response = ""
            }
            jsonObject.addProperty("response", response)
        }
        // successorfail itself is not copied into the record; it only decides whether request and
        // response are added.
        jsonObject.addProperty("url", urlStr)
        jsonObject.addProperty("responsetime", responseTime)

        // The record is serialized to a string under "log". No callback is passed to the router,
        // and this method does not invoke its own callback once validation passes.
        PluginRouter.getInstance().route(
            EpointUtil.getApplication(),
            "dailyrecords.provider.localOperation",
            hashMapOf(
                "method" to "write",
                "log" to Gson().toJson(jsonObject),
                "type" to "3"
            ),
            null
        )
    }

    /**
     * 选择文件
     * 入参:
     * {
     *     "multi": 是否多选，0单选，1多选
     * }
     */
    override fun selectFile(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Only the owner is kept (for the result's context): the chooser below replaces the base's system picker.
        lifecycleOwnerRef = WeakReference(lifecycleOwner)
        // A missing multi defaults to 0 (single choice); the int is passed to the chooser
        // unchanged.
        val multi = params?.get("multi")?.asInt ?: 0
        // actor绑定在fragment上
        if (lifecycleOwner is Fragment) {
            // Fragment is checked first, so navigation and the request code are tied to the
            // fragment and the result goes to SelectFileFragmentCallback.
            PageRouter.getsInstance()
                .build("/activity/fileChoose2Activity")
                .withInt("multi", multi)
                .withBoolean("fromEjs", true)
                .navigation(lifecycleOwner, REQUEST_CODE_CHOOSE_FILE,
                    SelectFileFragmentCallback(
                        callback = callback,
                        routerAction = "/activity/fileChoose2Activity",
                        ioApi = this
                    )
                )
        }
        // actor绑定在activity上
        else if (lifecycleOwner is FragmentActivity) {
            // Same route and extras, with the activity variant of the callback; both callbacks
            // receive this instance as ioApi.
            PageRouter.getsInstance()
                .build("/activity/fileChoose2Activity")
                .withInt("multi", multi)
                .withBoolean("fromEjs", true)
                .navigation(lifecycleOwner, REQUEST_CODE_CHOOSE_FILE,
                    SelectFileActivityCallback(
                        callback = callback,
                        routerAction = "/activity/fileChoose2Activity",
                        ioApi = this
                    )
                )
        }
        // actor未绑定在fragment或activity上
        else {
            // Any other LifecycleOwner gets a failure and no page is opened.
            callback?.invokeFail(
                EpointUtil.getApplication()
                    .getString(com.quaralia.ec.R.string.ec_error_actor_not_bound_with_fragment_or_activity)
            )
        }
    }

    /**
     * 下载文件
     * 入参:
     *  defaultStart:是否自动开始
     *  openAfterComplete:下载完成是否自动打开
     *  reDownloaded:重新下载
     *  previewUrl:预览地址
     *  isBackground:为“1”时交由父类下载，否则通过工作平台页面下载
     * {
     *     "url": "",
     *     "fileName": "",
     *     "defaultStart": "0/1",
     *     "openAfterComplete": "0/1",
     *     "reDownloaded": "0/1",
     *     "previewUrl": "",
     *     "isBackground":"0/1"
     * }
     */
    override fun downloadFile(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {


        // Only the string "1" delegates to the base download; a missing key or any other value
        // goes through the workplatform page.
        var isBackground = params?.get("isBackground")?.asString;

        if ("1" == isBackground) {

            super.downloadFile(lifecycleOwner, params, callback)

        } else {

            // Keys are renamed for the provider: fileName to filename, reDownloaded to redownload,
            // openAfterComplete to autoopen, defaultStart to autostart, previewUrl to previewurl.
            // Keys absent from params are left out of the map.
            val hashMap = HashMap<String, String>()
            hashMap["method"] = "goDownloadFile"
            params?.get("url")?.asString?.let { hashMap["url"] = it }
            params?.get("fileName")?.asString?.let { hashMap["filename"] = it }
            // Flags are normalized: only "1" stays "1", anything else, e.g. "true" or "2", becomes
            // "0".
            params?.get("reDownloaded")?.asString?.let { hashMap["redownload"] = if ("1" == it) "1" else "0" }
            params?.get("openAfterComplete")?.asString?.let {
                hashMap["autoopen"] = if ("1" == it) "1" else "0"
            }
            params?.get("defaultStart")?.asString?.let {
                hashMap["autostart"] = if ("1" == it) "1" else "0"
            }
            params?.get("previewUrl")?.asString?.let { hashMap["previewurl"] = it }

            // An Activity owner is used directly, a Fragment uses its host activity when attached
            // and the application otherwise, and any other owner uses the application.
            var context = if (lifecycleOwner is Activity) {
                lifecycleOwner
            } else if (lifecycleOwner is Fragment) {
                lifecycleOwner.activity ?: EpointUtil.getApplication()
            } else {
                EpointUtil.getApplication()
            }
            // The caller's callback is wrapped in DownloadFileCallBack and handed to the router;
            // this branch does not call it directly.
            PluginRouter.getInstance().route(
                context,
                "workplatform.provider.openNewPage",
                hashMap,
                DownloadFileCallBack(callback)

            )
        }

    }
}
