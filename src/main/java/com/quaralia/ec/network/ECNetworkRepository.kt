/*
 * Lazily builds one Retrofit-backed IECNetworkService and caches it for later calls. getApi
 * assembles an OkHttp client with logging, provider-supplied interceptors, an optional debug trust
 * manager and a per-method timeout interceptor, then picks a base URL and creates the service.
 */
package com.quaralia.ec.network

import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.R
import com.quaralia.ec.core.launcher.ECLauncher
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.ecservice.IECInternalNetworkServiceProvider

import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext

import okhttp3.OkHttpClient

import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求数据仓库
 */
object ECNetworkRepository {
    /**
     * Null until the first getApi call, then holds the instance that every later call returns.
     */
    private var networkService: IECNetworkService? = null
    /**
     * Both providers are resolved once when the object initialises and may be null, so every use
     * goes through a null-safe call.
     */
    private val networkProvider =
        ECServiceLoader.getNullable(IECInternalNetworkServiceProvider::class.java)
    private val commonInfoProvider =
        ECServiceLoader.getNullable(IECInternalCommonInfoProvider::class.java)

    fun getApi(): IECNetworkService {
        if (networkService == null) {
            val retrofit = Retrofit.Builder().client(OkHttpClient().newBuilder().apply {
                addInterceptor(ECLogInterceptor())
                // Without a common-info provider, the extra interceptors receive a fallback of
                // Pair(0, empty array).
                networkProvider?.provideExtraInterceptors(
                    commonInfoProvider?.getSecurityParam() ?: Pair(0, arrayOf<String>()), true)?.forEach {
                    addInterceptor(it)
                }
                // The custom trust manager is installed only when the debug flag is set and the
                // provider supplies one. If SSL setup throws, the client keeps its default socket
                // factory.
                if (EpointUtil.getDebug() && networkProvider?.provideTrustManager() != null) {
                    try {
                        val sslContext = SSLContext.getInstance("SSL")
                        sslContext.init(null, arrayOf(networkProvider.provideTrustManager()), SecureRandom())
                        sslSocketFactory(sslContext.socketFactory)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // 按接口方法上的 ECNetworkTimeout 注解设置超时
                addInterceptor { chain ->
                    chain.request().run {
                        // Retrofit tags each request with an Invocation holding the interface
                        // method. If the method has no ECNetworkTimeout annotation, the request
                        // proceeds unchanged.
                        tag(Invocation::class.java)?.method()
                            ?.getAnnotation(ECNetworkTimeout::class.java)?.timeout
                    }?.run {
                        // One value sets all three timeouts in milliseconds for this call only;
                        // for example, 5000 gives 5 s each.
                        chain.withConnectTimeout(this, TimeUnit.MILLISECONDS)
                            .withReadTimeout(this, TimeUnit.MILLISECONDS)
                            .withWriteTimeout(this, TimeUnit.MILLISECONDS)
                            .proceed(chain.request())
                    } ?: chain.proceed(chain.request())
                }
            }.build()).baseUrl(
                ECLauncher.provideBusinessUrl()?.takeIf {
                    // A null or empty business URL falls back to the string resource.
                    it.isNotEmpty()
                } ?: EpointUtil.getApplication().getString(R.string.ec_applet_base_url)
            ).addConverterFactory(GsonConverterFactory.create()).build()
            networkService = retrofit.create(IECNetworkService::class.java)
        }
        return networkService!!
    }
}
