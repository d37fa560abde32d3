package com.quaralia.workplatform.service.impl

import androidx.lifecycle.LifecycleOwner
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.ecservice.IECInternalNetworkServiceProvider
import com.quaralia.ec.serviceprovider.IECApiServiceProvider
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.platform.service.providers.INetworkProvider
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import org.json.JSONObject

/**
 * The applet container's view of the platform: this app's common information.
 */
class WplECCommonInfoServiceImpl : IECInternalCommonInfoProvider {
    private val commonInfo get() = EpointServiceLoader.getNullable(ICommonInfoProvider::class.java)

    override fun getPlatformRestUrl(): String? = commonInfo?.platformRestUrl

    override fun getSecurityParam(): Pair<Int, Array<String>>? =
        commonInfo?.securityParam?.let { Pair(it.securityType, it.securityParams) }

    override fun getUserInfo(): JSONObject? = commonInfo?.userInfo

    override fun isLogin(): Boolean = commonInfo?.isLogin == true
}

/**
 * The applet container's REST client gets this app's interceptors (token, encryption).
 */
class WplECNetworkServiceImpl : IECInternalNetworkServiceProvider {
    private val network get() = EpointServiceLoader.getNullable(INetworkProvider::class.java)

    override fun provideExtraInterceptors(securityParam: Pair<Int, Array<String>>, addToken: Boolean): List<Interceptor>? =
        network?.provideExtraInterceptors(SecurityParam(securityParam.first, securityParam.second), addToken)

    override fun provideTrustManager(): X509TrustManager? = network?.provideTrustManager()
}

/**
 * The app's own API scopes every page gets besides the built-in ones: "tool" (ECToolApi) and "xy" (XYEjsApi).
 */
class WplECApiServiceImpl : IECApiServiceProvider {
    override fun provideExtraApiConfigs(appId: String?, owner: LifecycleOwner): Collection<String> = listOf("tool", "xy")
}
