/*
 * Answers runtime-namespace bridge calls with app and platform facts. Each handler fills a new
 * JsonObject and delivers it through `invokeSuccess`, and most of them do nothing when the
 * callback is null. Most values come from one `ICommonInfoProvider` that is looked up when the
 * object is built. `securityType` and `platform` fall back to a string resource, or "0", only when
 * the provider call throws. `checkUpdate` and `log` always report failure.
 */
package com.quaralia.ec.business.businessapi

import androidx.lifecycle.LifecycleOwner

import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.RuntimeUtil
import com.quaralia.core.util.reflect.ReflectUtil
import com.quaralia.core.util.reflect.ResManager
import com.quaralia.ec.api.ECAppletRuntimeApi
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.platform.log.LogCreator
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import kotlin.ReplaceWith

import timber.log.Timber

/**
 * 本地手机操作能力相关方法API，结合工作流对runtime相关接口扩展
 * APP类型的模板页面，可以使用该API继承本系统API
 *
 *
 *
 * 示例如下：
 * ```
 *
 * class MyRuntimeApi : ECBusinessRuntimeApi(){
 *
 *      @IECWrapperAnnotation(namespace = "runtime", value = ["mySupportApi"])
 *      fun mySupportApi11(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ECJsCallback?){
 *          ToastUtil.toast(lifecycleOwner.requireContext(),"mySupportApi")
 *      }
 *
 * }
 *
 */

open class ECBusinessRuntimeApi : ECAppletRuntimeApi() {

    /**
     * May be null. Handlers that use it through `?.` then add a property with a null value, which
     * Gson stores as JSON null rather than omitting the key.
     */
    private val commonInfoProvider: ICommonInfoProvider? =
        EpointServiceLoader.getNullable(ICommonInfoProvider::class.java)


    /**
     * 取应用的appKey
     * example:
     * ```es5
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('runtime', 'getAppKey', {
     *
     * }, (res) => {
     *
     * })
     * ```
     */
    open fun getAppKey(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A null callback skips the provider call entirely.
        callback?.let { block ->
            val resultObj = JsonObject()
            resultObj.addProperty("appKey", commonInfoProvider?.getAppKey())
            block.invokeSuccess(
                resultObj
            )
        }
    }

    /**
     * 获得当前应用的版本名
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('runtime', 'getAppVersion', {
     *
     * }, (res) => {
     *
     * })
     * ```
     */
    open fun getAppVersion(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.let { block ->
            val resultObj = JsonObject()
            // The version name is read for the Application's own package, not for any plugin.
            val versionName = RuntimeUtil.getVersionName(EpointUtil.getApplication())

            resultObj.addProperty("version", versionName)
            block.invokeSuccess(
                resultObj
            )
        }
    }

    /**
     * 获取平台地址
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('runtime', 'getPlatformUrl', {
     *
     * }, (res) => {
     *
     * })
     * ```
     */
    open fun getPlatformUrl(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.let { block ->
            val resultObj = JsonObject()
            resultObj.addProperty("platformUrl", commonInfoProvider?.getPlatformRestUrl())
            block.invokeSuccess(
                resultObj
            )
        }
    }

    /**
     * 获得插件版本号
     * @param params {"pluginName":"pub"}
     * @param callback 返回JSON {“version":"4.2.2"}
     */
    open fun getPluginVersion(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val pluginName = params?.get("pluginName")?.asString

        // Example: pluginName "pub" reads `VERSION_NAME` from `com.quaralia.pub.BuildConfig`. An
        // empty name or a null field value gives "". The reflection runs even when the callback is
        // null.
        val versionName =
            if (!pluginName.isNullOrEmpty()) ReflectUtil.getField("com.quaralia.$pluginName.BuildConfig", "VERSION_NAME") as String?
                ?: "" else ""
        callback?.let { block ->
            val jsonObject = JsonObject()
            jsonObject.addProperty("version", versionName)
            block.invokeSuccess(jsonObject)
        }
    }

    /**
     * 安全校验类型
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('runtime', 'securityType', {
     *
     * }, (res) => {
     *
     * })
     * ```
     */
    open fun securityType(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.let { block ->
            val resultObj = JsonObject()
            try {
                // If the provider is null nothing throws, so "type" is JSON null and the fallback
                // is not used.
                resultObj.addProperty("type", commonInfoProvider?.getSecurityType())
            } catch (e: Exception) {
                e.printStackTrace()
                // A result of 0 is treated as "no such resource", in which case the literal "0" is
                // reported.
                val resId = ResManager.getStringInt("security_type")
                val defaultType = if (resId != 0) EpointUtil.getApplication().getString(resId) else "0"
                resultObj.addProperty("type", defaultType)
            }
            block.invokeSuccess(
                resultObj
            )
        }
    }

    /**
     * 平台id
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('runtime', 'platform', {
     *
     * }, (res) => {
     *
     * })
     * ```
     */
    open fun platform(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.let { block ->
            val resultObj = JsonObject()
            try {
                // The same platform value is written under both "platform" and "type", both here
                // and in the fallback.
                resultObj.addProperty("platform", commonInfoProvider?.getPlatformType())
                resultObj.addProperty("type", commonInfoProvider?.getPlatformType())
            } catch (e: Exception) {
                e.printStackTrace()
                val resId = ResManager.getStringInt("platform")
                val defaultPlatform = if (resId != 0) EpointUtil.getApplication().getString(resId) else "0"
                resultObj.addProperty("platform", defaultPlatform)
                resultObj.addProperty("type", defaultPlatform)
            }
            block.invokeSuccess(
                resultObj
            )
        }
    }

    /**
     * 该插件是否启用
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('runtime', 'pluginIsEnable', {
     *
     * }, (res) => {
     *
     * })
     * ```
     */
    open fun pluginIsEnable(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.let { block ->
            val resultObj = JsonObject()
            // Reads the lowercase key "pluginname", unlike the "pluginName" key in
            // `getPluginVersion`.
            val pluginName = params?.get("pluginname")?.asString

            // `enable` is the string "1" or "0". A null provider, or a null or false answer, gives
            // "0".
            if (commonInfoProvider?.pluginEnable(pluginName) == true) {
                resultObj.addProperty("enable", "1")
            } else {
                resultObj.addProperty("enable", "0")
            }
            block.invokeSuccess(
                resultObj
            )
        }
    }

    @Deprecated("no longer supported", replaceWith = ReplaceWith(""))
    open fun checkUpdate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Always reports failure, whatever the params are.
        callback?.invokeFail("no longer supported")
    }

    @Deprecated("no longer supported", replaceWith = ReplaceWith(""))
    open fun log(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.invokeFail("no longer supported")
    }

    /**
     * 快速打印日志
     *
     */
    open fun logPanel(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Logs even when the callback is null. A missing "text" still produces a log entry built
        // from null.
        Timber.tag("ECH5Log").d(LogCreator.create(params?.get("text")?.asString))
        callback?.let { block ->
            block.invokeSuccess()
        }
    }

    /**
     * 版本
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('runtime', 'ejsVersion', {
     *
     * }, (res) => {
     *
     * })
     * ```
     */
    open fun getEjsVersion(callback: ((JsonObject) -> Unit)?) {
        // Takes no owner or params and reports a fixed version string written here, not one read
        // from a build value.
        callback?.let { block ->
            val resultObj = JsonObject()
            resultObj.addProperty("version", "4.2.3")
            block.invokeSuccess(
                resultObj
            )
        }
    }


    protected val compositeDisposable = CompositeDisposable()


}
