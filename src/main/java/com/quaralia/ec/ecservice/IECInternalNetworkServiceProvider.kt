package com.quaralia.ec.ecservice

import com.quaralia.ec.ecservice.base.IECServiceProvider
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor

/**
 * The platform's interceptors (token, encryption) and trust manager for the container's REST client.
 */
interface IECInternalNetworkServiceProvider : IECServiceProvider {
    fun provideExtraInterceptors(securityParam: Pair<Int, Array<String>>, addToken: Boolean): List<Interceptor>?

    fun provideTrustManager(): X509TrustManager?
}
