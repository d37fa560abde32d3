/*
 * Gives the network layer one OkHttp interceptor and an exception mapper. The interceptor adds
 * auth and device headers, encrypts the "params" form field through ISecurityProvider, sends the
 * request and rewrites configured status codes to 403. handleException turns any Throwable into an
 * ApiError with a numeric code, so callers handle a single error type. No custom hostname verifier
 * or trust manager is supplied.
 */
package com.quaralia.platform.business

import android.net.ParseException
import android.text.TextUtils
import com.quaralia.constants.ApiError
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.net.manager.OkHttpBuilderManager
import com.quaralia.core.util.HttpHelp
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.INetworkProvider
import com.quaralia.platform.service.providers.ISecurityProvider
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializer
import java.io.NotSerializableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.X509TrustManager
import okhttp3.FormBody
import okhttp3.Interceptor
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class NetworkServiceImpl: INetworkProvider {
    override fun provideExtraInterceptors(
        securityParam: SecurityParam?,
        isAddToken: Boolean
    ): List<Interceptor> {
        // isAddToken and securityParam are fixed when the list is built and apply to every request
        // this interceptor handles.
        return listOf(Interceptor {
            val request = it.request()
            val builder = request.newBuilder()
            //动态添加请求头信息
            val url = request.url().toString().lowercase()
            // The URL is lowercased first, so paths such as /AppLogin or /RefreshToken also get no
            // Authorization header, even when isAddToken is true.
            if (isAddToken) {
                if (!url.contains("applogin") && !url.contains("refreshtoken")) {
                    builder.addHeader("Authorization", OkHttpUtil.getHeaderToken())
                }
            }
            // These three headers are added to every request whatever isAddToken is.
            builder.addHeader("clientid", LocalKVUtil.getConfigValue("oauth-client-id"))
            builder.addHeader("User-Token", HttpHelp.obtainUserTokenInfo())
            builder.addHeader("MobileFrame-Info", HttpHelp.obtainMobileFrameInfo())
            val requestBody = request.body()
            // Only form bodies are rebuilt; any other body type, or no body, is sent unchanged.
            val formBody = requestBody as? FormBody
            formBody?.let {
                val newBuilder = FormBody.Builder()
                for (i in 0 until formBody.size()) {
                    // value(i) gives the decoded text, so params is encrypted from its plain form
                    // and then re-added with add, which encodes it again.
                    if (TextUtils.equals(formBody.name(i), "params")) {
                        var value = formBody.value(i)
                        // Start-param URLs always get type 2 with isForceByLocal 1, whatever
                        // securityParam was given.
                        if (OkHttpBuilderManager.isStartParamRequest(url)){
                            value = EpointServiceLoader.get(ISecurityProvider::class.java)
                                .encrypt(formBody.value(i),
                                    SecurityParam(2, arrayOf("")),1)
                        }else{
                            // Other URLs are encrypted only when a securityParam exists and is
                            // enabled; otherwise params is sent as it is.
                            securityParam?.let {
                                if (securityParam.isSecurityEnable){
                                    value = EpointServiceLoader.get(ISecurityProvider::class.java).encrypt(value, securityParam)
                                }
                            }
                        }
                        newBuilder.add("params", value)
                    } else {
                        // Other fields are copied in encoded form with addEncoded, so they are not
                        // encoded a second time.
                        newBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i))
                    }
                }
                builder.method(request.method(), newBuilder.build())
            }
            val response = it.proceed(builder.build())
            val code = response.code()
            val codeList = LocalKVUtil.getConfigValue("ejs_error-status-code")
            // The config value is checked as a plain substring, so with "401,500" a 500 response
            // matches and comes back as 403 with the same body and headers.
            if (!TextUtils.isEmpty(codeList) && codeList.contains(code.toString())) {
                return@Interceptor response.newBuilder().code(403).build()
            }
            response
        })
    }

    /**
     * Branches are tested in order and the first match wins. An ApiError passes through as it is,
     * an HttpException keeps its HTTP status as the code, network failures map to 4001 and
     * anything unmatched becomes 4000.
     */
    override fun handleException(e: Throwable): ApiError {
        return if (e is ApiError) {
            e
        }else if (e is HttpException) {
            ApiError(e.code(), e.message, e.code())
        }else if (e is SocketTimeoutException) {
            ApiError(
                4001,
                "网络连接超时，请检查您的网络状态，稍后重试！",
                e
            )
        }else if (e is ConnectException) {
            ApiError(
                4001,
                "网络连接异常，请检查您的网络状态，稍后重试！",
                e
            )
        }else if (e is ConnectTimeoutException) {
            ApiError(
                4001,
                "网络连接超时，请检查您的网络状态，稍后重试！",
                e
            )
        }else if (e is UnknownHostException) {
            ApiError(
                4001,
                "网络连接异常，请检查您的网络状态，稍后重试！",
                e
            )
        }else if (e is NullPointerException) {
            ApiError(4002, "空指针异常", e)
        }else if (e is SSLHandshakeException) {
            ApiError(4003, "证书验证失败", e)
        }else if (e is ClassCastException) {
            ApiError(4004, "类型转换错误", e)
        }else if (e is JsonParseException
            || e is JSONException
            || e is JsonSerializer<*>
            || e is NotSerializableException
            || e is ParseException
        ) {
            ApiError(4005, "解析错误", e)
        }else if (e is IllegalStateException) {
            ApiError(4006, e)
        }else {
            ApiError(4000, e)
        }
    }

    /**
     * 返回拦截器需要添加的 HostnameVerifier，若业务方不需要添加，则返回 null
     */
    override fun provideHostnameVerifier(): HostnameVerifier? {
        return null
    }

    /**
     * 返回拦截器需要添加的 javax.net.ssl.X509TrustManager 实现，若业务方不需要添加，则返回 null
     */
    override fun provideTrustManager(): X509TrustManager? {
        return null
    }

}
