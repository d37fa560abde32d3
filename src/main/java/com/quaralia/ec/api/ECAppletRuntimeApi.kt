/*
 * Implements runtime bridge calls a page can invoke: launching other apps, opening URLs or system
 * settings, writing the clipboard, checking whether a package is installed, clearing caches,
 * checking API availability, and driving location updates and a GPS signal icon. Each method reads
 * optional fields from the params JsonObject and reports through the callback with invokeSuccess
 * or invokeFail. The location methods hand their work to the delegator held in
 * ECThirdLibDelegatorRegister and fail with a bind-delegator message when none is set.
 * eventLiveData carries (event code, JsonObject) pairs to observers after a cache clear or a
 * location state change. visitTypeServiceProvider supplies the visit type that canIUse checks
 * against each method's black and white lists.
 */
package com.quaralia.ec.api

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.RuntimeUtil
import com.quaralia.ec.ECHelper
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.delegators.ECLocationState
import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.serviceprovider.IECVisitServiceProvider
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.view.GPSStrengthState
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

open class ECAppletRuntimeApi : IECApi {

    /**
     * Event codes sent as the first element of eventLiveData pairs: clearCache posts 1 after a
     * successful clear, and the observer set up in startLocationUpdate posts 2 or 3 as the
     * delegator's state changes.
     */
    companion object {
        const val EVENT_CLEAR_CACHE = 1
        const val EVENT_START_LOCATION = 2
        const val EVENT_STOP_LOCATION = 3
    }

    /**
     * Payloads are always an empty JsonObject here; postValue is used, so events can be sent from
     * the IO-backed coroutine and from LiveData observers alike.
     */
    val eventLiveData = SingleLiveData<Pair<Int, JsonObject>>()

    /**
     * Nullable lookup; when no provider is registered, canIUse uses an empty string as the visit
     * type.
     */
    val visitTypeServiceProvider = ECServiceLoader.getNullable(IECVisitServiceProvider::class.java)

    /**
     * api-name：launchApp
     *
     * api-free：true
     *
     * api-explanation：打开应用内的特定页面
     *
     * api-params：
     *
     *  - packageName：应用的包名，可选，优先于 actionName 和 scheme。
     *  - className：应用的启动页面的类名，可选。
     *  - actionName：允许针对一个 Intent，设置 action 字段，action 字段的值是字符串类型的常量标识，可选，非必须参数。
     *  - scheme：系统能识别的一个uri字符串，可选，非必须参数。
     *  - data：字符串格式的数据，可选，非必须参数。
     *
     * api-returns：无返回值
     *
     */
    fun launchApp(
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val packageName = params?.get("packageName")?.asString
        val className = params?.get("className")?.asString
        val actionName = params?.get("actionName")?.asString
        val scheme = params?.get("scheme")?.asString
        val data = params?.get("data")?.asString

        runCatching {
            // Only the first non-empty field of packageName, actionName and scheme builds the
            // intent, so packageName "a" with actionName "b" ignores "b"; className is used only
            // together with packageName.
            val intent = when {
                !packageName.isNullOrEmpty() -> RuntimeUtil.getLaunchAppIntent(
                    EpointUtil.getApplication(),
                    packageName,
                    className
                )
                !actionName.isNullOrEmpty() -> Intent(actionName)
                !scheme.isNullOrEmpty() -> {
                    val uri = Uri.parse(scheme + (if (scheme.endsWith("://")) "" else "://"))
                    Intent(Intent.ACTION_VIEW, uri)
                }
                else -> null
            }
            // A null intent means none of the three selector fields was set, which is reported as
            // a parameter error rather than an exception.
            if (intent != null) {
                if (!data.isNullOrEmpty()) {
                    // The data string is attached under the extra key "data" whichever branch
                    // built the intent.
                    intent.putExtra("data", data)
                }
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                EpointUtil.getApplication().startActivity(intent)
                callback?.invokeSuccess()
            } else {
                callback?.invokeFail("request parameter error")
            }
        }.onFailure {
            it.printStackTrace()
            // Any exception from building the intent or from startActivity, such as
            // ActivityNotFoundException, ends here and is reported with its message, or an empty
            // string when it has none.
            callback?.invokeFail(it.message ?: "")
        }
    }

    /**
     * api-name：clearCache
     *
     * api-free：true
     *
     * api-explanation：清除缓存
     *
     * api-params: 无
     *
     * api-returns：无返回值
     *
     */
    fun clearCache(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Runs in the owner's lifecycleScope, so the coroutine is tied to the page's lifecycle.
        lifecycleOwner.lifecycleScope.launch {
            runCatching {
                // 在 IO 线程清除缓存
                flow<Int> {
                    clearAppCache()
                }.flowOn(Dispatchers.IO).collect()
            }.onSuccess {
                // The event is posted before the callback, so observers hear about the clear no
                // later than the caller.
                eventLiveData.postValue(Pair(EVENT_CLEAR_CACHE, JsonObject()))
                callback?.invokeSuccess()
            }.onFailure {
                it.printStackTrace()
                callback?.invokeFail(it.message ?: "")
            }
        }
    }

    /**
     * api-name：clipboard
     *
     * api-free：true
     *
     * api-explanation：设置系统剪贴板内容
     *
     * api-params：
     *
     *  - text：要写入的内容，always，必传参数
     *
     * api-returns：无返回值
     *
     */
    fun clipboard(
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val text = params?.get("text")?.asString
        // A missing text is passed on as null, and success is reported without checking what
        // RuntimeUtil.clipboard did.
        RuntimeUtil.clipboard(EpointUtil.getApplication(), text)
        callback?.invokeSuccess()
    }

    /**
     * api-name：openUrl
     *
     * api-free：true
     *
     * api-explanation：使用默认浏览器打开url
     *
     * api-params：
     *
     *  - url：浏览器打开的某个页面，必选参数，always
     *
     * api-returns：无返回值
     *
     */
    fun openUrl(
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val url = params?.get("url")?.asString
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // A missing url becomes an empty Uri; if no activity can handle the intent,
        // ActivityNotFoundException is reported as a failure with the exception's text.
        val uri = Uri.parse(url.orEmpty())
        intent.data = uri

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            EpointUtil.getApplication().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            callback?.invokeFail(e.toString())
            // Returning here keeps a failed launch from also being reported as success.
            return
        }
        callback?.invokeSuccess()
    }

    /**
     * api-name：isApplicationExist
     *
     * api-free：true
     *
     * api-explanation：是否安装某个应用程序
     *
     * api-params：
     *
     *  - packageName：应用的包名，必选 always。
     *
     * api-returns：
     *
     *  - isExist：该 app 是否安装，1-已安装，0-未安装，必返回参数
     *
     */
    fun isApplicationExist(
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val packageName = params?.get("packageName")?.asString
        val result = JsonObject()

        try {
            val applicationInfo =
                EpointUtil.getApplication().packageManager.getApplicationInfo(packageName ?: "", 0)
            result.addProperty("isExist", if (applicationInfo != null) 1 else 0)
        } catch (e: PackageManager.NameNotFoundException) {
            result.addProperty("isExist", 0)
        }
        callback?.invokeSuccess(result)
    }

    /**
     * api-name：openSetting
     *
     * api-free：true
     *
     * api-explanation：打开系统设置页
     *
     * api-params：无
     *
     * api-returns：无返回值
     *
     */
    fun openSetting(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val intent = Intent(Settings.ACTION_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // No try/catch here, so an exception from startActivity propagates to the caller and the
        // callback is not invoked.
        EpointUtil.getApplication().startActivity(intent)
        callback?.invokeSuccess()
    }

    /**
     * api-name：canIUse
     *
     * api-free：true
     *
     * api-explanation：判断接口是否可用
     *
     * api-params：
     *
     *  - apis：接口的 json 数组，该返回值是当前请求包含的所有接口的可用性 always
     *
     * api-returns：接口名对应的可用性，-1-不可用，1-可用
     *
     * 报错信息：empty apis，请求的 api 为空
     *
     */
    fun canIUse(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // The joined string only tests for emptiness: a missing "apis" field, a non-array value or
        // an empty array all yield null or "" and fail with "empty apis".
        val allApis = params?.get("apis")?.takeIf { it.isJsonArray }?.asJsonArray?.joinToString()

        val result = JsonObject()
        // Compared below against each method's black and white lists; empty when no provider is
        // registered or it returns null.
        var currentVisitType = visitTypeServiceProvider?.provideCurrentVisitType(lifecycleOwner) ?: ""

        if (TextUtils.isEmpty(allApis)) {
            callback?.invokeFail("empty apis")
            return
        }

        // The emptiness check above guarantees "apis" exists and is an array, so these assertions
        // hold.
        val apiArray = params!!.get("apis")!!.asJsonArray
        apiArray.forEach {
            // toString gives each element's JSON text with its quotes, e.g.
            // "\"x.runtime.launchApp\"" splits into three parts, giving apiName "runtime" and,
            // once quotes are stripped, functionName "launchApp"; items without exactly three
            // dot-separated parts get no key in the result.
            val apiItem = it.toString().split(".")

            if (apiItem.size != 3) {
                return@forEach
            }

            val apiName = apiItem[1]
            val functionName = apiItem[2].replace("\"", "")

            // The wrapper package depends on the page type: a web fragment's wrapperPackage or a
            // weex card's message center; any other owner has none, so each of its items maps to
            // -1.
            val apiWrapperPackage = when (lifecycleOwner) {
                is ECWebFragment -> {
                    lifecycleOwner.wrapperPackage
                }
                is ECWeexCardView -> {
                    lifecycleOwner.messageCenter?.apiWrapperPackage
                }
                else -> null
            }
            val apiWrapper = apiWrapperPackage?.provideApiWrapper(apiName)
            val availableFunctions = apiWrapper?.provideMethodNames()

            // An unknown API name, or a function missing from the wrapper's method names, is
            // marked -1 under the element text with its quotes removed.
            if (apiWrapper == null || availableFunctions == null || availableFunctions.contains(
                    functionName
                ).not()
            ) {
                result.addProperty(it.toString().replace("\"", ""), -1)
                return@forEach
            }
            when {
                apiWrapper.provideBlackListByMethodName(functionName).contains(currentVisitType) -> {
                    result.addProperty(it.toString().replace("\"", ""), -1)
                }
                apiWrapper.provideWhiteListByMethodName(functionName).isNotEmpty() && apiWrapper.provideWhiteListByMethodName(
                    functionName
                ).contains(currentVisitType).not() -> {
                    result.addProperty(it.toString().replace("\"", ""), -1)
                }
                else -> {
                    result.addProperty(it.toString().replace("\"", ""), 1)
                }
            }
        }

        callback?.invokeSuccess(result)
    }

    /**
     * api-name：getGeolocation
     *
     * api-free：false
     *
     * api-explanation：获取一次 GPS 定位信息
     *
     * api-params：交由定位代理处理
     *
     * api-returns：由定位代理返回定位信息
     *
     */
    fun getGeolocation(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        runCatching {
            // The return inside run leaves getGeolocation entirely after reporting the missing
            // delegator; runCatching is inline, so the non-local return is allowed.
            val delegator = ECThirdLibDelegatorRegister.locationDelegator ?: run {
                callback?.invokeFail(
                    EpointUtil.getApplication().getString(R.string.ec_error_bind_delegator)
                )
                return
            }
            // The delegator receives the callback and reports the location result itself.
            delegator.getGeolocation(lifecycleOwner, params, callback)
        }.onFailure {
            it.printStackTrace()
            callback?.invokeFail(it.toString())
        }
    }

    /**
     * api-name：startLocationUpdate
     *
     * api-free：false
     *
     * api-explanation：开始地理位置监听
     *
     * api-params：交由定位代理处理
     *
     * api-returns：由定位代理回调
     *
     */
    fun startLocationUpdate(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Refuses a second start while the delegator's state LiveData holds STARTING; with no
        // delegator the state is null, and the missing delegator is reported below.
        val state = ECThirdLibDelegatorRegister.locationDelegator?.run {
            provideLocationStateLiveData()?.value
        }
        if (state == ECLocationState.STARTING) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(R.string.ec_error_location_using)
            )
            return
        }

        runCatching {
            val delegator = ECThirdLibDelegatorRegister.locationDelegator ?: run {
                callback?.invokeFail(
                    EpointUtil.getApplication().getString(R.string.ec_error_bind_delegator)
                )
                return
            }
            delegator.startLocationUpdate(lifecycleOwner, params, callback)
            // Clearing this owner's observers first leaves at most one observer per owner across
            // repeated calls, so each state change posts one event; a newly added observer also
            // receives the current state while the owner is active.
            ECThirdLibDelegatorRegister.locationDelegator?.provideLocationStateLiveData()?.removeObservers(lifecycleOwner)
            ECThirdLibDelegatorRegister.locationDelegator?.provideLocationStateLiveData()
                ?.observe(lifecycleOwner, Observer {
                    // STARTING maps to EVENT_START_LOCATION and STOPPING to EVENT_STOP_LOCATION;
                    // any other state posts nothing.
                    when (it) {
                        ECLocationState.STARTING -> {
                            eventLiveData.postValue(Pair(EVENT_START_LOCATION, JsonObject()))
                        }
                        ECLocationState.STOPPING -> {
                            eventLiveData.postValue(Pair(EVENT_STOP_LOCATION, JsonObject()))
                        }
                        else -> { /* 不做处理 */ }
                    }
                })
        }.onFailure {
            it.printStackTrace()
            callback?.invokeFail(it.toString())
        }
    }

    /**
     * api-name：stopLocationUpdate
     *
     * api-free：false
     *
     * api-explanation：关闭地理位置监听
     *
     * api-params：交由定位代理处理
     *
     * api-returns：无返回值
     *
     */
    fun stopLocationUpdate(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        runCatching {
            val delegator = ECThirdLibDelegatorRegister.locationDelegator ?: run {
                callback?.invokeFail(
                    EpointUtil.getApplication().getString(R.string.ec_error_bind_delegator)
                )
                return
            }
            // The observer added in startLocationUpdate stays attached, so a STOPPING state set by
            // the delegator is still turned into EVENT_STOP_LOCATION.
            delegator.stopLocationUpdate(lifecycleOwner, params, callback)
        }.onFailure {
            it.printStackTrace()
            callback?.invokeFail(it.toString())
        }
    }

    /**
     * api-name：updateGPSSignals
     *
     * api-free：false
     *
     * api-explanation：更新手机GPS信号图标
     *
     * api-params：
     *
     *  - strength：信号强度，0-无信号，1-弱，2-强，其他值-关闭，必须参数
     *
     * api-returns：无返回值
     *
     */
    fun updateGPSSignals(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Only applet web fragments are supported; weex cards and non-applet pages fail here.
        if (lifecycleOwner !is ECWebFragment || ECHelper.isApplet(lifecycleOwner).not()) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(R.string.ec_error_not_supported_for_current_page)
            )
            return
        }
        // Requires the applet config's window.navigationBarGPSStyle to be exactly "open"; a
        // missing config or window counts as not open.
        if (lifecycleOwner.viewModel.appletConfigLiveData.value?.window?.navigationBarGPSStyle != "open") {
            callback?.invokeFail(
                EpointUtil.getApplication()
                    .getString(R.string.ec_error_permission_not_granted)
            )
            return
        }

        val gpsLevel = params?.get("strength")!!.asInt
        // 0, 1 and 2 map to no signal, weak and strong; any other integer, e.g. -1 or 5, turns the
        // icon OFF.
        val state = when (gpsLevel) {
            0 -> GPSStrengthState.NO_SIGNAL
            1 -> GPSStrengthState.WEAK
            2 -> GPSStrengthState.STRONG
            else -> GPSStrengthState.OFF
        }
        lifecycleOwner.remindDelegator.updateGPSStrength(state)
        callback?.invokeSuccess()
    }

    /**
     * api-name：closeGPSSignals
     *
     * api-free：false
     *
     * api-explanation：关闭手机GPS信号图标
     *
     * api-params： 无
     *
     * api-returns：无返回值
     *
     */
    fun closeGPSSignals(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Same two gates as updateGPSSignals; passing them sets OFF, the same state a strength
        // outside 0 to 2 produces.
        if (lifecycleOwner !is ECWebFragment || ECHelper.isApplet(lifecycleOwner).not()) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(R.string.ec_error_not_supported_for_current_page)
            )
            return
        }
        if (lifecycleOwner.viewModel.appletConfigLiveData.value?.window?.navigationBarGPSStyle != "open") {
            callback?.invokeFail(
                EpointUtil.getApplication()
                    .getString(R.string.ec_error_permission_not_granted)
            )
            return
        }

        lifecycleOwner.remindDelegator.updateGPSStrength(GPSStrengthState.OFF)
        callback?.invokeSuccess()
    }
}
