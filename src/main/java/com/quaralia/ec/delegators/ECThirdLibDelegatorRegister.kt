/*
 * Holds the process-wide third-party delegators, bound by init() from the first
 * IECThirdLibDelegatorServiceProvider that ECServiceLoader finds. Each getter passes its stored
 * value through checkNull. checkNull logs an error when nothing is bound but still returns null,
 * so callers of optional features must handle null themselves. init() has to run before the
 * getters return anything. With no provider registered, the safe calls in init() leave every
 * delegator null.
 */
package com.quaralia.ec.delegators

import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.R
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.platform.log.LogCreator
import timber.log.Timber

/**
 * 三方库 delegator 自注册
 * 如果当前项目使用的某个功能，三方库是必须实现的，那可以在使用前强制检查该 delegator 是否存在。
 * 如果当前项目使用的某个功能，三方库是可选实现，那调用时就需要增加一些容错处理
 */
object ECThirdLibDelegatorRegister {

    var scanDelegator: IECScanDelegator? = null
        get() = checkNull(field)

    var imageDelegator: IECImageEngineDelegator? = null
        get() = checkNull(field)

    var audioDelegator: IECAudioDelegator? = null
        get() = checkNull(field)

    var locationDelegator: IECLocationDelegator? = null
        get() = checkNull(field)

    var webSocketDelegator: IECWebSocketDelegator? = null
        get() = checkNull(field)

    /**
     * 实现类可以通过实现 IECServiceProvider 接口，绑定自己的 delegator 实例
     */
    fun init() {
        val serviceProvider = ECServiceLoader.getNullable(IECThirdLibDelegatorServiceProvider::class.java)
        scanDelegator = serviceProvider?.provideScanDelegator()
        imageDelegator = serviceProvider?.provideImageEngineDelegator()
        audioDelegator = serviceProvider?.provideAudioDelegator()
        locationDelegator = serviceProvider?.provideLocationDelegator()
        webSocketDelegator = serviceProvider?.provideWebSocketDelegator()
    }

    private fun <T> checkNull(delegator: T): T {
        if (delegator == null) {
            val msg = EpointUtil.getApplication().getString(R.string.ec_error_bind_delegator)
            Timber.tag("EC_ThirdLibDelegator").e(LogCreator.create(msg))
        }
        return delegator
    }
}
