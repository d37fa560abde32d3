/*
 * Reads the device's position once, or starts and stops continuous tracking, for an applet page
 * and reports every outcome through the bridge callback with invokeSuccess or invokeFail.
 * getGeolocation asks for both location permissions and takes the last known fix from the system
 * LocationManager. It converts that fix when asked, and when detail is requested it fetches an
 * address lookup and merges the lookup's "result" into the reply. startLocationUpdate checks the
 * applet id and permissions, may show a notice, hands tracking to ECActualLocationManager keyed by
 * login id and app id, and posts STARTING. stopLocationUpdate stops the same uid/appId pair and
 * posts STOPPING to the same live data.
 */
package com.quaralia.ec.business.delegators

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Criteria
import android.location.LocationManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.core.util.gis.CoordMath
import com.quaralia.core.util.gis.MyLatLngPoint
import com.quaralia.ec.IECApplet
import com.quaralia.ec.business.R
import com.quaralia.ec.business.util.ECActualLocationManager
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.delegators.ECLocationState
import com.quaralia.ec.delegators.IECLocationDelegator
import com.quaralia.ec.network.IECNetworkService
import com.quaralia.ec.ui.widget.dialog.factory.ECDialog
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import com.quaralia.ec.R as ECR

/**
 * 描述：默认位置信息服务实现
 */
class ECDefaultLocationDelegator : IECLocationDelegator {

    override fun getGeolocation(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Detail is on only when "isShowDetail" is exactly the string "1"; a missing key or any
        // other value skips the address lookup.
        val isShowDetail = params?.get("isShowDetail")?.asString == "1"
        // A missing "coordinate" counts as 1, so by default the fix is converted; for example
        // coordinate 0 returns the raw latitude and longitude.
        val isOriginalCoordinate = (params?.get("coordinate")?.asInt ?: 1) == 1
        // The fragment's host activity is null while it is detached, and a card view counts only
        // if its context is an Activity; any other owner gives null.
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context as? Activity
            else -> null
        }
        // With no Activity the not-bound failure is reported and the method returns before any
        // permission request is made.
        RxPermissions(activity ?: run {
            callback?.let { invokeFail(it, EpointUtil.getApplication().getString(ECR.string.ec_error_actor_not_bound_with_fragment_or_activity)) }
            return
        }).run {
            // RxPermissions emits one boolean for the combined request, true only when both
            // permissions are granted.
            request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .concatMap { granted ->
                    if (granted) {
                        // The value is only a trigger for the next stage and is ignored.
                        Observable.just(0)
                    } else {
                        // A denial becomes an error, so the chain skips to the subscriber's error
                        // branch with this message.
                        Observable.error(Exception(EpointUtil.getApplication().getString(ECR.string.ec_error_gps_not_open)))
                    }
                }.concatMap<Pair<JsonObject, ResponseBody?>> {
                    // A missing location service ends the chain with the location-fail error
                    // instead of throwing.
                    val locationManager = EpointUtil.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                    if (locationManager == null) {
                        Observable.error(Exception(EpointUtil.getApplication().getString(ECR.string.ec_error_location_fail)))
                    } else {
                        // The criteria favour a coarse, low-power provider and allow one that may
                        // cost money.
                        val criteria = Criteria().apply {
                            accuracy = Criteria.ACCURACY_COARSE
                            isAltitudeRequired = false
                            isBearingRequired = false
                            isCostAllowed = true
                            powerRequirement = Criteria.POWER_LOW
                        }
                        // Passing true returns only an enabled provider, so null or empty means no
                        // usable provider is switched on.
                        val provider = locationManager.getBestProvider(criteria, true)
                        if (provider.isNullOrEmpty()) {
                            Observable.error(Exception(EpointUtil.getApplication().getString(ECR.string.ec_error_gps_not_open)))
                        } else {
                            // No fresh fix is requested: the cached fix of the chosen provider is
                            // used first, then GPS, then network, and null means none of them has
                            // one.
                            val location = locationManager.getLastKnownLocation(provider)
                                ?: locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            if (location == null) {
                                Observable.error(Exception(EpointUtil.getApplication().getString(ECR.string.ec_error_location_fail)))
                            } else {
                                // coordinate 为 1 时将 WGS84 坐标转换为 GCJ-02 坐标
                                val point = MyLatLngPoint(location.latitude, location.longitude).let {
                                    if (isOriginalCoordinate) {
                                        CoordMath.wgs2gcj(it)
                                    } else {
                                        it
                                    }
                                }
                                // For example lat 31.2 and lng 121.5 give "31.2,121.5", which is
                                // formatted into the lookup URL resource.
                                val coordinate = "${point.lat},${point.lng}"
                                // The same object is sent back bare or later extended with the
                                // address data.
                                val fix = JsonObject().apply {
                                    addProperty("latitude", point.lat)
                                    addProperty("longitude", point.lng)
                                }
                                if (isShowDetail) {
                                    val url = EpointUtil.getApplication().getString(ECR.string.ec_baidumap_url, coordinate)
                                    // A new Retrofit instance is built on every call; the subscriber
                                    // receives the fix with the response body.
                                    Retrofit.Builder()
                                        .baseUrl("http://app.example/")
                                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                        .build()
                                        .create(IECNetworkService::class.java)
                                        .requestGet(url)
                                        .toObservable()
                                        .map { fix to it }
                                } else {
                                    // A null body tells the subscriber to answer with the bare
                                    // fix.
                                    Observable.just(fix to null)
                                }
                            }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                .subscribe({ (fix, responseBody) ->
                    if (responseBody == null) {
                        callback?.let { invokeSuccess(it, fix) }
                        return@subscribe
                    }
                    // Parse errors, a failed body read, or a status that is not an integer land in
                    // the catch and are reported with the exception text.
                    try {
                        val data = Gson().fromJson(responseBody.string(), JsonObject::class.java)
                        val status = data.get("status")
                        // Only status 0 with a non-null result counts as success; status 1 or a
                        // missing result ends in "empty result".
                        if (status != null && status.asInt == 0) {
                            val result = data.get("result")
                            if (result != null && !result.isJsonNull) {
                                callback?.let {
                                    // The "result" element is forwarded unchanged under
                                    // "addressComponent", beside the fix.
                                    fix.add("addressComponent", result)
                                    invokeSuccess(callback, fix)
                                }
                                return@subscribe
                            }
                        }
                        callback?.let { invokeFail(callback, "empty result") }
                    } catch (e: Exception) {
                        callback?.let { invokeFail(callback, e.toString()) }
                    }
                }, { throwable ->
                    callback?.let { invokeFail(callback, throwable.toString()) }
                })
        }
    }

    override fun startLocationUpdate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Owners that are not applets, or whose app id is empty, fail at once with the app-id
        // message.
        val appId = (lifecycleOwner as? IECApplet)?.provideAppId()
        if (appId.isNullOrEmpty()) {
            callback?.let { invokeFail(callback, EpointUtil.getApplication().getString(R.string.ec_app_id)) }
            return
        }
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context as? Activity
            else -> null
        }
        RxPermissions(activity ?: run {
            callback?.let {
                invokeFail(callback, EpointUtil.getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            }
            return
        }).run {
            request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                .subscribe { granted ->
                    if (granted) {
                        // The login id comes from the common info provider, or "" when the
                        // provider or user info is missing, so the tracking key can hold an empty
                        // uid.
                        val uid = EpointServiceLoader.getNullable<ICommonInfoProvider>(ICommonInfoProvider::class.java)?.userInfo?.optString("loginid") ?: ""
                        // For example uid "u1" and appId "app9" give the key
                        // "u1_app9_dialog_show".
                        val dialogShowKey: String = "${uid}_${appId}_dialog_show"
                        // The notice appears until "1" is stored; the confirm button only
                        // dismisses, so the notice shows again on the next start.
                        val isDialogShow = LocalKVUtil.getConfigValue(dialogShowKey) == "1"
                        if (!isDialogShow) {
                            // The activity cannot be null here, because the null case already
                            // returned before the request.
                            ECDialog(activity!!)
                                .content(EpointUtil.getApplication().getString(R.string.ec_start_location_desc))
                                .left(EpointUtil.getApplication().getString(R.string.ec_confirm)) {
                                    it.dismiss()
                                }
                                .right(EpointUtil.getApplication().getString(R.string.ec_no_longer_remind)) {
                                    LocalKVUtil.setConfigValue(dialogShowKey, "1")
                                    it.dismiss()
                                }.show()
                        }
                        // Tracking starts whatever the user chooses in the notice, since the
                        // dialog does not wait for an answer.
                        ECActualLocationManager.startLocationUpdate(uid, appId, params)
                        locationStateLiveData.postValue(ECLocationState.STARTING)
                        // The fixes then reach the page through the same callback until stopped.
                        val fixCallback = callback?.let { { fix: JsonObject -> invokeSuccess(it, fix) } }
                        // onResponse reports a success with no payload; onFailure forwards the
                        // message, or "" when it is null.
                        ECActualLocationManager.onLocationChanged(uid, appId, fixCallback, object : SimpleCallBack<String> {
                            override fun onResponse(data: String?) {
                                callback?.let { invokeSuccess(callback) }
                            }

                            override fun onFailure(code: Int, msg: String?, data: JsonObject?) {
                                callback?.let { invokeFail(callback, msg ?: "") }
                            }
                        })
                    } else {
                        // A denial here reports permission-not-granted rather than the
                        // gps-not-open text used by getGeolocation.
                        callback?.let {
                            invokeFail(callback, EpointUtil.getApplication().getString(R.string.ec_error_permission_not_granted))
                        }
                    }
                }
        }
    }

    /**
     * Stopping needs no permission or app-id check; a non-applet owner passes "" as the app id.
     */
    override fun stopLocationUpdate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The uid is derived exactly as in startLocationUpdate, so the stop targets the same
        // uid/appId pair.
        val uid = EpointServiceLoader.getNullable<ICommonInfoProvider>(ICommonInfoProvider::class.java)?.userInfo?.optString("loginid") ?: ""
        ECActualLocationManager.stopLocationUpdate(uid, (lifecycleOwner as? IECApplet)?.provideAppId() ?: "")
        // STOPPING and success are sent whether or not tracking was running.
        locationStateLiveData.postValue(ECLocationState.STOPPING)
        callback?.let { invokeSuccess(callback) }
    }

    // region 内部方法

    /**
     * 提供当前位置服务状态的生命流
     */
    private val locationStateLiveData = SingleLiveData<ECLocationState>()

    /**
     * 获取当前位置服务状态的生命流
     */
    override fun provideLocationStateLiveData() = locationStateLiveData

    // endregion

}
