/*
 * Extends the base page bridge API: `open` rewrites the incoming `pageUrl` and then hands the
 * same, changed params to the parent. `openLocal` first resolves a launch context from the
 * lifecycle owner. It then tries to start the class named by `className` through an explicit
 * Intent, and falls back to `PageRouter` with that name if anything in that attempt throws. Only
 * Fragment owners launch for a result. For them the callback is parked in the inherited
 * `callbackPool` under a fresh request code, so it can be answered later.
 */
package com.quaralia.ec.business.businessapi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.IECApplet
import com.quaralia.ec.api.ECAppletPageApi
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.util.ECJsonConverter
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.pagerouter.core.PageRouter
import com.google.gson.JsonObject

/**
 * 页面相关方法API，基于工作流业务对页面相关方法进行扩展
 * APP类型的模板页面，可以使用该API继承本页面API
 *
 * 示例如下：
 *
 *
 *
 *
 * class MyPageApi : ECBusinessPageApi() {
 *
 * **@IECWrapperAnnotation**(namespace = "page", value = ["openLocalTest"])
 * fun openLocalTest(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ECJsCallback?) {
 * ToastUtil.toast(lifecycleOwner.requireContext(),"Test supported")
 * }
 *
 * **@IECWrapperAnnotation**(namespace = "page", value = ["openTest"])
 * fun openTest(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ECJsCallback?) {
 * ToastUtil.toast(lifecycleOwner.requireContext(),"Test supported")
 * }
 *
 * }
 *
 *
 *
 *
 */
open class ECBusinessPageApi : ECAppletPageApi() {

    override fun open(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // The params object is changed in place, so the rewritten `pageUrl` is what `super.open`
        // receives. A missing `pageUrl` or a missing appId skips the rewrite only.
        params?.get("pageUrl")?.asString?.also { url ->
            val appId = (lifecycleOwner as? IECApplet)?.provideAppId()

            // 页面地址中的 "appId.workflow" 替换为 appId
            if (url.isNotEmpty() && !appId.isNullOrEmpty() && url.contains(appId)) {
                val replacePageUrl = url.replace("$appId.workflow", appId)
                params.addProperty("pageUrl", replacePageUrl)
            }
        }

        // Always called, whether or not a rewrite happened.
        super.open(lifecycleOwner, params, callback)
    }

    /**
     * 调用本地页面
     */
    override fun openLocal(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {

        // Every branch yields an Activity or the Application, which is what the `Context` cast
        // below relies on. A detached Fragment, whose activity is null, falls back to the
        // Application.
        val context: Any = when (lifecycleOwner) {
            is Fragment -> {
                lifecycleOwner.activity ?: EpointUtil.getApplication()
            }
            is Activity -> {
                lifecycleOwner
            }
            is ECWeexCardView -> {
                // A card view has no Activity of its own, so the decision moves to the owner that
                // hosts it.
                when (val outerLifecycleOwner = lifecycleOwner.getOuterLifecycleOwner()) {
                    is Fragment -> {
                        outerLifecycleOwner.activity ?: EpointUtil.getApplication()
                    }
                    is Activity -> {
                        outerLifecycleOwner
                    }
                    else -> {
                        EpointUtil.getApplication()
                    }
                }
            }
            else -> {
                EpointUtil.getApplication()
            }
        }

        val className = params?.get("className")?.asString
        // A null or empty `className` does nothing at all, and the callback is never called.
        if (!className.isNullOrEmpty()) {
            try {
                // Any exception in this block, not only a failed class lookup, sends control to
                // the `PageRouter` fallback.
                val clazz = Class.forName(className)
                val intent = Intent(context as Context, clazz)
                if (context is Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // Application跳转时需要新建任务模式
                }
                // Only a JSON object in `data` becomes extras; arrays and primitives are ignored.
                params?.get("data")?.takeIf {
                    it.isJsonObject
                }?.let {
                    intent.putExtras(ECJsonConverter.convertJsonToBundle(it.asJsonObject))
                }
                if (lifecycleOwner is Fragment) {
                    // for a result, so that the local page's answer reaches the callback (onActivityResult)
                    val requestCode = generateRandomKey()
                    // The callback is keyed by the decimal string of the request code.
                    callbackPool[requestCode.toString()] = callback
                    lifecycleOwner.startActivityForResult(intent, requestCode)
                } else {
                    (context as ContextWrapper).startActivity(intent)
                }
            } catch (e: Exception) {
                // The same `className` string is used as the router path here.
                try {
                    val data = params?.get("data")
                    if (data != null && data.isJsonObject) {
                        PageRouter.getsInstance().build(className)
                            .withTarget(context)
                            .withBundle(ECJsonConverter.convertJsonToBundle(data.asJsonObject))
                            .navigation()
                    } else {
                        PageRouter.getsInstance().build(className)
                            .withTarget(context)
                            .navigation()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The callback hears a failure only when both launch paths threw. A successful
                    // launch from a non-Fragment owner never calls it.
                    callback?.invokeFail(e.toString())
                }
            }
        }
    }

}
