package com.quaralia.ec.delegators

import androidx.lifecycle.LifecycleOwner
import com.quaralia.base.mvvm.event.SingleLiveData
import com.google.gson.JsonObject

/**
 * 定位delegator
 */
interface IECLocationDelegator {

    /**
     * 单点定位
     */
    fun getGeolocation(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 连续定位
     */
    fun startLocationUpdate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 停止连续定位
     */
    fun stopLocationUpdate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?)

    /**
     * 各种情况下的定位状态
     */
    fun provideLocationStateLiveData(): SingleLiveData<ECLocationState>

}
