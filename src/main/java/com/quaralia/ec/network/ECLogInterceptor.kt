package com.quaralia.ec.network

import com.quaralia.platform.log.LogCreator
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Logs each REST call of the container and its status.
 */
class ECLogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Timber.tag("EC_Network").d(LogCreator.create("${request.method()} ${request.url()} -> ${response.code()}"))
        return response
    }
}
