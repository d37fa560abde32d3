/*
 * Bridges page navigation requests from applet pages to Android screens. open, openLocal and close
 * first find a host Activity from the caller, which can be a Fragment, an Activity or a Weex card
 * view. They then push or pop pages inside an ECWebActivity, or start and finish ordinary
 * activities. open pairs each launch with a random request code and keeps the caller's callback in
 * callbackPool under that code, and onActivityResult later removes it and answers it with the
 * returned data. reload and showError only post events to eventLiveData, while replace drives an
 * ECWebFragment's WebView directly.
 */
package com.quaralia.ec.api

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.util.ECJsonConverter
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.view.IECApiActivityResultCallable
import com.quaralia.ec.view.debug.ECInnerDebugFragment
import com.quaralia.ec.view.weex.ECWeexFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

/**
 * 小程序打开、关闭页面相关API，包含以下功能
 *
 * `open`
 * `openLocal`
 * `close`
 * `reload`
 * `showError`
 * `replace`
 */
open class ECAppletPageApi : IECApi, IECApiActivityResultCallable {

    companion object {

        /**
         * 重新加载当前页面
         */
        const val EVENT_PAGE_RELOAD = 1

        /**
         * 替换当前页面的URL
         */
        const val EVENT_PAGE_REPLACE = 2

        /**
         * 展示错误界面
         */
        const val EVENT_PAGE_SHOW_ERROR = 3

        /**
         * 随机生成requestCode时可用范围的最小值和最大值
         */
        protected const val REQUEST_CODE_MAX = 0x199
        /**
         * Both bounds are inclusive in generateRandomKey, which gives 154 possible request codes.
         */
        protected const val REQUEST_CODE_MIN = 0x100
    }

    /**
     * Keys are request codes stored as strings. A null callback still occupies its key, so the
     * code stays reserved until onActivityResult removes it.
     */
    protected val callbackPool: HashMap<String, ((JsonObject) -> Unit)?> = hashMapOf()

    /**
     * 页面事件通知（重新加载、展示错误等）
     */
    val eventLiveData: SingleLiveData<Pair<Int, JsonObject?>> = SingleLiveData()

    /**
     * 打开新页面
     *
     * 该方法的`OpenStyle`参数为1时，跳转动画为自底向上，其余情况暂为水平方向
     *
     * 参数：
     * - `openStyle`: 页面打开的类型
     * - `pageUrl`: 跳转route
     * - `data`: 从父页跳转到子页时父页需要传递的参数（可选）
     */
    open fun open(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val pageUrl = params?.get("pageUrl")?.asString
        val openStyle = params?.get("openStyle")?.asString

        if (lifecycleOwner is ECInnerDebugFragment) {
            if (!pageUrl.isNullOrEmpty() && !pageUrl.contains("ecdebug:inner")) {
                params?.addProperty("pageUrl", "h5://${lifecycleOwner.provideAppId()}.ecdebug:inner?$pageUrl")
            }
        }

        // Converted after the rewrite above so that the bundle carries the changed pageUrl.
        val data = ECJsonConverter.convertJsonToBundle(params)
        val requestCode = generateRandomKey()
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> {
                // A leading slash marks a route inside the card's Weex bundle: the route moves to
                // entryRouterPath, and pageUrl is overwritten with the bundle URL, replacing the
                // value copied from params.
                if (pageUrl?.startsWith("/") == true) {
                    // Ec运行Weex场景
                    data.putString("entryRouterPath", pageUrl)
                    data.putString("pageUrl", lifecycleOwner.sdkInstance?.bundleUrl)
                    data.putString("appId", lifecycleOwner.provideAppId())
                }
                // The card view is neither a Fragment nor an Activity, so the Activity comes from
                // the card's outer owner, either a Fragment's activity or a FragmentActivity.
                val hostFragment = lifecycleOwner.getOuterLifecycleOwner() as? Fragment
                hostFragment?.activity ?: (lifecycleOwner.getOuterLifecycleOwner() as? FragmentActivity)
            }

            else -> null
        }
        if (activity != null) {
            // Inside an ECWebActivity the page is pushed in place with the request code; openStyle
            // "1" selects the bottom-to-top animation.
            if (activity is ECWebActivity) {
                if (openStyle == "1") {
                    activity.pushWithCustomAnim(
                        R.anim.base_slide_in_from_bottom,
                        R.anim.base_slide_out_to_top,
                        data,
                        requestCode
                    )
                } else {
                    activity.push(data, requestCode)
                }
            } else {
                val intent = Intent(activity, ECWebActivity::class.java).apply {
                    putExtras(data)
                }
                // for a result, so that the new page's close answers the pooled callback
                (lifecycleOwner as? Fragment)?.startActivityForResult(intent, requestCode)
                    ?: activity.startActivityForResult(intent, requestCode)
            }
            // Stored after launching in both branches, under the same code used for the launch.
            callbackPool[requestCode.toString()] = callback
        } else {
            // Without a host Activity nothing is launched and no code is pooled.
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
        }
    }

    /**
     * 打开本地页面
     *
     * 参数：
     * - `className`: 跳转原生界面的类名，需传入完整类路径名
     * - `data`: 从父页跳转到子页时父页需要传递的参数（可选），类型为JsonObject
     */
    open fun openLocal(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val className = params?.get("className")?.asString
        // A missing or empty className returns without calling the callback at all.
        if (className.isNullOrEmpty()) return
        // Failures in the class lookup and in startActivity both reach onFailure, which reports
        // the exception text.
        runCatching {
            val clz = Class.forName(className)
            val activity = when (lifecycleOwner) {
                is Fragment -> {
                    lifecycleOwner.activity
                }
                is Activity -> lifecycleOwner
                is ECWeexCardView -> {
                    if (lifecycleOwner.context is Activity) lifecycleOwner.context as Activity else null
                }
                else -> null
            }
            if (activity == null) {
                callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
                // runCatching is inline, so this return leaves openLocal itself after the failure
                // callback, not just the lambda.
                return
            }
            val intent = Intent(activity, clz)
            // Only an object-valued data entry becomes extras; other values are ignored.
            val data = params?.get("data")
            if (data != null && data.isJsonObject) {
                intent.putExtras(ECJsonConverter.convertJsonToBundle(data.asJsonObject))
            }
            activity.startActivity(intent)
        }.onFailure {
            //  打开失败，应提示、忽略
            callback?.invokeFail(it.toString())
        }
    }

    /**
     * 关闭当前页面
     *
     * 参数：
     * - `resultData`: 从子页面返回父页面时，子页面需要传递给父页面的参数（可选）
     * - `popPageNumber`: 页面回退数，指定要返回的页面数
     */
    open fun close(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val result = params?.get("resultData")
        // An object is passed on as its JSON text, and any other value as its string form.
        val resultData = if (result != null && result.isJsonObject) result.toString() else result?.asString
        // Defaults to 1 when missing or not an integer, so "3" gives 3 and "x" gives 1.
        val popPageNumber = params?.get("popPageNumber")?.asString?.toIntOrNull() ?: 1
        val intent = if (resultData.isNullOrEmpty()) null else Intent().apply { putExtra("resultData", resultData) }
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> {
                // For a Weex card, the activity of an ECWeexFragment host is preferred, with the
                // view's context used when it is an Activity.
                if (lifecycleOwner.getOuterLifecycleOwner() is ECWeexFragment) {
                    (lifecycleOwner.getOuterLifecycleOwner() as ECWeexFragment).activity
                } else {
                    if (lifecycleOwner.context is Activity) lifecycleOwner.context as Activity else null
                }
            }
            else -> null
        }
        if (activity == null) {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        val resultJson = JsonObject()
        if (!resultData.isNullOrEmpty()) {
            resultJson.addProperty("resultData", resultData)
        }
        // ECWebActivity pops popPageNumber pages itself and passes the result object; any other
        // activity just finishes, so popPageNumber is not used there.
        if (activity is ECWebActivity) {
            activity.pop(
                number = popPageNumber,
                result = resultJson,
                withAnim = true
            )
        } else {
            // Without resultData no result is set, so the opener's onActivityResult gets Android's
            // default canceled code and returns early.
            if (intent != null) {
                activity.setResult(Activity.RESULT_OK, intent)
            }
            activity.finish()
        }
        // Success is reported right after pop or finish is requested.
        callback?.invokeSuccess()
    }

    /**
     * 重新加载当前页面
     */
    open fun reload(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The callback succeeds as soon as the event is posted, not after observers have reloaded.
        eventLiveData.postValue(Pair(EVENT_PAGE_RELOAD, params))
        callback?.invokeSuccess()
    }

    /**
     * 展示错误界面
     */
    open fun showError(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Same pattern as reload but with the error event; params go along for observers.
        eventLiveData.postValue(Pair(EVENT_PAGE_SHOW_ERROR, params))
        callback?.invokeSuccess()
    }

    /**
     * 替换当前页面
     *
     * 参数：
     * - `url`: 替换后的地址
     */
    open fun replace(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val targetUrl = params!!.get("url").asString
        if (lifecycleOwner is ECWebFragment) {
            // History, recorded URLs and pooled events are cleared before navigating, so none of
            // them carry over from the old page to the new URL.
            lifecycleOwner.wvContainer.clearHistory()
            lifecycleOwner.webViewClient.historyUrls.clear()
            lifecycleOwner.apiEventDelegator?.eventApi?.eventPool?.clear()
            // The mini-page resume event fires only when the fragment has an app id, while the
            // page resume event fires every time.
            if (!lifecycleOwner.appId.isNullOrEmpty()) {
                lifecycleOwner.apiEventDelegator?.eventApi?.callEvent("OnMiniPageResume")
            }
            lifecycleOwner.apiEventDelegator?.eventApi?.callEvent("OnPageResume")
            // 以JSON字符串字面量形式传入，避免URL中的引号破坏脚本
            lifecycleOwner.wvContainer.evaluateJavascript("window.location.replace(${JsonPrimitive(targetUrl)})", null)
            callback?.invokeSuccess()
        } else {
            // Only an ECWebFragment has a WebView that this method can drive.
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Unknown codes and non-OK results return without touching the pool.
        if (!callbackPool.containsKey(requestCode.toString()) || resultCode != Activity.RESULT_OK) return
        if (data != null && data.extras?.containsKey("resultData") == true) {
            val resultDataStr = data.extras?.getString("resultData").orEmpty()
            // Text that cannot be parsed becomes null, which leads to a success callback without
            // data.
            val resultDataJson = try {
                JsonParser.parseString(resultDataStr)
            } catch (e: Exception) {
                null
            }
            resultDataJson?.let {
                if (it.isJsonObject) {
                    // A nested resultData string is parsed again and replaces itself, so
                    // {"resultData":"{\"a\":1}"} reaches the callback as {"resultData":{"a":1}};
                    // on a parse failure the string stays as it was.
                    if (it.asJsonObject.has("resultData")) {
                        val temp = it.asJsonObject["resultData"].asString
                        runCatching {
                            val tempParsed = JsonParser.parseString(temp)
                            it.asJsonObject.add("resultData", tempParsed)
                        }.onFailure { t ->
                            t.printStackTrace()
                        }
                    }
                }
            }
            // Every branch removes the entry, so each code answers its callback at most once and
            // then becomes free for reuse.
            if (resultDataJson == null || !resultDataJson.isJsonObject) {
                callbackPool.remove(requestCode.toString())?.invokeSuccess()
            } else {
                callbackPool.remove(requestCode.toString())?.invokeSuccess(resultDataJson.asJsonObject)
            }
        } else {
            callbackPool.remove(requestCode.toString())?.invokeSuccess()
        }
    }

    protected fun generateRandomKey(): Int {
        // Draws again while the code is already pooled, so open never overwrites a waiting
        // callback.
        val randomKey = (REQUEST_CODE_MIN..REQUEST_CODE_MAX).random()
        return if (callbackPool.containsKey(randomKey.toString())) generateRandomKey() else randomKey
    }
}
