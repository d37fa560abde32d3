/*
 * Tracks location updates for each login and app pair, keyed as loginId_appId across three maps.
 * One provider callback is registered when the first listener appears, and it hands each fix to
 * every listener model. Each model queues the fix in that key's LocationBean, keeping up to five
 * and skipping repeats. A per-key RxJava poller reads the queue once a second and passes non-empty
 * coordinates to the key's callback. startLocationUpdate must open a key before onLocationChanged
 * is accepted, and the provider itself is stopped only once no key remains open.
 */
package com.quaralia.ec.business.util

import com.quaralia.core.net.SimpleCallBack
import com.quaralia.ec.business.domain.LocationBean
import com.quaralia.ec.business.domain.LocationBean.LocationsInfoBean
import com.quaralia.ec.business.service.provider.IECBusinessLocationServiceProvider
import com.quaralia.platform.log.LogCreator
import com.quaralia.platform.log.sGlobalTag
import com.quaralia.platform.service.EpointServiceLoader
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * 迷你程序定位能力管理类
 */
object ECActualLocationManager {

    private const val LOCATION_INTERVAL_SECONDS = 1L // 定位时间间隔（单位为秒）

    /**
     *  定位服务Provider
     */
    private val locationServiceProvider =
        EpointServiceLoader.getNullable(IECBusinessLocationServiceProvider::class.java)

    /**
     *  定位信息，内部key使用loginid和appid拼接
     */
    private val locationInfo: MutableMap<String, LocationBean> =
        HashMap<String, LocationBean>(5)

    /**
     * 定位回调，内部key使用loginid和appid拼接
     */
    private val disposableMap: MutableMap<String, ECLocationDisposableModel> =
        HashMap<String, ECLocationDisposableModel>()

    /**
     * onLocationChange回调处理
     */
    private var onLocationChangeGlobalDisposable: Disposable? = null

    /**
     * Listener models, keyed like the other maps. It is also the lock guarding itself and the
     * global callback disposable, and whether it is empty decides when that callback is registered
     * or dropped.
     */
    private val onLocationChangeMap:
            MutableMap<String, ECMiniProgramLocationModel> =
        HashMap<String, ECMiniProgramLocationModel>()


    /**
     * 全局-开启定位
     */
    fun startLocationUpdate(
        loginId: String,
        appId: String,
        params: JsonObject?
    ) {
        if (this.locationServiceProvider == null) return
        // The provider is asked to start on every call, even when the key is already open and the
        // method returns below.
        this.locationServiceProvider.startLocationUpdate(params)
        val strKey = "${loginId}_$appId"
        if (!locationInfo.contains(strKey)) {
            locationInfo[strKey] = LocationBean()
        }
        // A second start for an already open key changes nothing further.
        if (locationInfo[strKey]!!.isOpen) {
            return
        }
        locationInfo[strKey]!!.isOpen = true
        // With no poller entry from an earlier onLocationChanged there is no callback to restore,
        // so the key is only marked open and polling waits for onLocationChanged.
        val locationDisposable = disposableMap[strKey] ?: return
        // Called before the model is added so that, when no listener exists yet, the empty-map
        // check inside registers the provider callback.
        openGlobalOnLocationDisposable()
        // Rebuilds the poller with the callback kept from the earlier registration, replacing the
        // map entry for this key.
        locationLooper(
            loginId,
            appId,
            LOCATION_INTERVAL_SECONDS,
            locationDisposable.autoCallbackEvent
        )

        synchronized(
            this@ECActualLocationManager.onLocationChangeMap
        ) {
            val mapModel =
                ECMiniProgramLocationModel()
            mapModel.appid = appId
            mapModel.loginid = loginId
            onLocationChangeMap[strKey] = mapModel
        }
    }

    /**
     * 全局-关闭定位
     */
    fun stopLocationUpdate(loginId: String, appId: String) {
        if (this.locationServiceProvider == null) return
        val strKey = "${loginId}_$appId"
        if (disposableMap.contains(strKey)) {
            // Only the poll subscription is disposed. The entry and its callback stay in
            // disposableMap so a later startLocationUpdate can resume polling.
            val disposable: Disposable? = disposableMap[strKey]!!.disposable
            if (disposable != null && !disposable.isDisposed
            ) {
                disposable.dispose()
            }
        }
        synchronized(
            this@ECActualLocationManager.onLocationChangeMap
        ) {
            if (onLocationChangeMap[strKey] != null) {
                onLocationChangeMap.remove(strKey)
            }
        }
        // Drops the provider callback only if this was the last listener.
        closeGlobalOnLocationDisposable()
        if (locationInfo.contains(strKey)) {
            locationInfo[strKey]!!.isOpen = false
            // Removing the bean also discards the fixes queued for this key.
            locationInfo.remove(strKey)
        } else {
            Timber.tag(sGlobalTag).e(LogCreator.create("请先执行 startLocationUpdate 方法"))
        }
        // The provider stops only if no other key is still open.
        stopLocationUpdate()
    }

    /**
     * 全局-关闭定位
     */
    fun stopLocationUpdate() {
        // Example: with key a_1 closed and b_2 open, the loop breaks at b_2 and the provider keeps
        // running. An empty locationInfo stops it.
        var isOpen = false
        for (strKey in locationInfo.keys) {
            if (locationInfo[strKey]!!.isOpen
            ) {
                isOpen = true
                break
            }
        }
        if (!isOpen) {
            locationServiceProvider?.stopLocationUpdate()
        }
    }

    /**
     * 移除定位更新
     */
    fun removeLocationUpdate(loginId: String, appId: String) {
        // Unlike stopLocationUpdate, this forgets the key in all three maps, including the stored
        // callback.
        val strKey = "${loginId}_$appId"
        if (locationInfo.contains(strKey)) {
            locationInfo.remove(strKey)
        }
        val model =
            disposableMap[strKey]
        if (model != null) {
            if (!model.disposable!!.isDisposed) {
                model.disposable!!.dispose()
            }
        }
        disposableMap.remove(strKey)
        synchronized(this@ECActualLocationManager.onLocationChangeMap) {
            if (onLocationChangeMap.contains(strKey)) {
                onLocationChangeMap.remove(strKey)
            }
        }
        closeGlobalOnLocationDisposable()
        stopLocationUpdate()
    }

    /**
     * onLocationChange监听
     */
    fun onLocationChanged(
        loginId: String,
        appId: String,
        callback: ((JsonObject) -> Unit)?,
        callBack: SimpleCallBack<String>
    ) {
        if (this.locationServiceProvider == null) return

        val strKey =  "${loginId}_$appId"
        val locationBean: LocationBean? =  locationInfo[strKey]
        // Fails with code -1 unless startLocationUpdate has opened this key.
        if (locationBean == null || !locationBean.isOpen) {
            Timber.tag(sGlobalTag)
                .e(LogCreator.create("请先执行 startLocationUpdate 方法"))
            callBack.onFailure(-1, "请执行 startLocationUpdate 方法", null)
            return
        }

        // Runs before the model is inserted so that a first listener triggers registration with
        // the provider.
        openGlobalOnLocationDisposable()

        synchronized(this@ECActualLocationManager.onLocationChangeMap) {
            if (onLocationChangeMap[strKey] == null) {
                val mapModel =
                    ECMiniProgramLocationModel()
                mapModel.appid = appId
                mapModel.loginid = loginId
                onLocationChangeMap[strKey] = mapModel
            }
        }
        // Success is reported before the poller is started.
        callBack.onResponse("")
        // The bean was checked open above, so this reduces to having no poller entry for the key.
        // When one exists, the callback passed here is not used and the stored one keeps receiving
        // updates.
        if (isEnableGetLocation(loginId, appId) && !disposableMap.contains(
                strKey
            ) || disposableMap[strKey] == null
        ) {
            locationLooper(loginId, appId, LOCATION_INTERVAL_SECONDS, callback)
        }
    }

    /**
     * 移除onLocationChange监听
     */
    fun unRegisterLocationChange(loginId: String, appId: String) {
        if (this.locationServiceProvider == null) return
        val strKey =  "${loginId}_$appId"
        synchronized(this@ECActualLocationManager.onLocationChangeMap) {
            if (onLocationChangeMap[strKey] != null) {
                onLocationChangeMap.remove(strKey)
            }
        }
        // Polling stops and the callback is forgotten, but the key stays open in locationInfo and
        // the provider keeps running.
        val model =
            disposableMap[strKey]
        if (model != null) {
            model.disposable!!.dispose()
            disposableMap.remove(strKey)
        }
        closeGlobalOnLocationDisposable()
    }

    /**
     * async开启全局的定位回调
     */
    private fun openGlobalOnLocationDisposable() {
        // Registration happens only when no listener is in the map, so callers must invoke this
        // before adding their model.
        synchronized(this@ECActualLocationManager.onLocationChangeMap) {
            if (onLocationChangeMap.isEmpty()) {
                // A leftover subscription is disposed before subscribing again.
                if (onLocationChangeGlobalDisposable != null && !onLocationChangeGlobalDisposable!!
                        .isDisposed
                ) {
                    onLocationChangeGlobalDisposable?.dispose()
                }
                // Observable.just on the io scheduler makes the provider registration run off the
                // calling thread.
                onLocationChangeGlobalDisposable = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        //需要回调给小程序端的事件
                        locationServiceProvider?.onLocationChanged { info: LocationsInfoBean? ->
                            setLocationFromGlobal(info)
                        }
                    }
            }
        }
    }

    /**
     * 关闭定位回调
     */
    private fun closeGlobalOnLocationDisposable() {
        synchronized(this@ECActualLocationManager.onLocationChangeMap) {
            // Runs after a removal. While any listener remains, the global subscription is kept.
            if (onLocationChangeMap.isEmpty()) {
                if (onLocationChangeGlobalDisposable != null && !onLocationChangeGlobalDisposable!!
                        .isDisposed
                ) {
                    onLocationChangeGlobalDisposable?.dispose()
                    onLocationChangeGlobalDisposable = null
                }
            }
        }
    }

    /**
     * 将全局定位信息分发给已注册的监听
     */
    private fun setLocationFromGlobal(locationsInfoBean: LocationsInfoBean?) {
        // Null fixes are dropped. Each model writes into its own key's queue, under the same lock
        // used when models are added or removed.
        if (locationsInfoBean == null) return
        synchronized(this@ECActualLocationManager.onLocationChangeMap) {
            for (model in onLocationChangeMap.values) {
                model.onLocationChange(locationsInfoBean)
            }
        }
    }

    /**
     * 限制存储元素个数为5
     */
    private fun setLocation(loginid: String, appId: String, locationsInfoBean: LocationsInfoBean) {
        // Expects the key's LocationBean to exist, since the else branch dereferences it with !!.
        val strKey =  "${loginid}_$appId"
        // At five queued fixes of this key the oldest is dropped (other keys keep theirs), then
        // the call retries with room for this fix.
        if (locationInfo[strKey]?.locationsInfoBeanArrayList?.size == 5) {
            locationInfo[strKey]!!.locationsInfoBeanArrayList.removeAt(0)
            setLocation(loginid, appId, locationsInfoBean)
        } else {
            val locList = locationInfo[strKey]!!.locationsInfoBeanArrayList
            if (locList.size == 0) {
                locList.add(locationsInfoBean)
            } else {
                // Only the newest queued fix is compared, so a sequence A, B, A keeps all three.
                val lastLocation = locList[locList.size - 1]
                //上一次定位经纬度和此次不同才会存
                if (lastLocation.longitude != locationsInfoBean.longitude
                    || lastLocation.latitude != locationsInfoBean.latitude
                ) {
                    locList.add(locationsInfoBean)
                }
            }
        }
    }

    /**
     * 是否开启轮询接口
     */
    private fun isEnableGetLocation(loginid: String, appId: String): Boolean {
        val strKey = "${loginid}_$appId"
        // Returns false for an unknown key or for one that is closed.
        if (!locationInfo.contains(strKey)) {
            return false
        }
        val locationBean =
            locationInfo[loginid + "_" + appId]
        return locationBean != null && locationBean.isOpen
    }

    /**
     * 轮询时获取一个信息
     */
    private fun getLocation(loginid: String, appId: String): JsonObject {
        val strKey = "${loginid}_$appId"
        val locationBean: LocationBean? =  locationInfo[strKey]
        var location: LocationsInfoBean? = null
        // Example: queue [A, B] yields A and leaves [B]. The next poll yields B but keeps it, so B
        // is sent again each second until a different fix is queued.
        if (locationBean != null && !locationBean.locationsInfoBeanArrayList.isEmpty()) {
            if (locationBean.locationsInfoBeanArrayList.size == 1) {
                location = locationBean.locationsInfoBeanArrayList[0]
            } else {
                location = locationBean.locationsInfoBeanArrayList.removeAt(0)
            }
        }
        // An empty queue yields an empty object, which onLocationChangeBack then ignores.
        val result =  JsonObject()
        if (location != null) {
            result.addProperty("longitude", location.longitude)
            result.addProperty("latitude", location.latitude)
        }
        return result
    }

    /**
     * 开启一个轮询
     */
    private fun locationLooper(
        loginid: String,
        appId: String,
        seconds: Long,
        autoCallbackEvent: ((JsonObject) -> Unit)?
    ) {
        // interval(0, seconds) emits at once and then every seconds. getLocation runs inside map
        // on the io scheduler.
        val disposable =
            Observable.interval(0, seconds, TimeUnit.SECONDS)
                .map { getLocation(loginid, appId) }
                .subscribeOn(Schedulers.io())
                .subscribe { res -> onLocationChangeBack(res, autoCallbackEvent) }
        val model =
            ECLocationDisposableModel()
        model.disposable = disposable
        model.autoCallbackEvent = autoCallbackEvent
        // Stored under the same key so the stop and remove calls can dispose it and
        // startLocationUpdate can reuse the callback.
        disposableMap["${loginid}_$appId"] = model
    }

    /**
     * 向小程序回调
     */
    private fun onLocationChangeBack(result: JsonObject?, autoCallbackEvent: ((JsonObject) -> Unit)?) {
        // Both coordinates must read as non-empty strings and a callback must be present. A result
        // missing either property is skipped.
        if (result != null && !result["latitude"]?.asString.isNullOrEmpty()
            && !result["longitude"]?.asString.isNullOrEmpty() && autoCallbackEvent != null
        ) {
            autoCallbackEvent(result)
        }
    }

    /**
     * Per-key poll entry holding the subscription and the callback it delivers to, kept together
     * so polling can be rebuilt with the same callback.
     */
    private class ECLocationDisposableModel {
        var autoCallbackEvent: ((data: JsonObject) -> Unit)? = null
        var disposable: Disposable? = null
    }

    /**
     * 运行时监听onLocationChange后更改定位数据结构
     */
    private class ECMiniProgramLocationModel {
        var appid = ""

        var loginid = ""
        /**
         * Forwards a global fix into this model's own loginid_appid queue through setLocation.
         */
        fun onLocationChange(locationsInfoBean: LocationsInfoBean) {
            setLocation(loginid, appid, locationsInfoBean)
        }
    }
}
