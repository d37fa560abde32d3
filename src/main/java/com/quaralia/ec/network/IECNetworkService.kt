/*
 * Declares Retrofit calls. The two POST calls are suspend functions that return the platform's
 * BaseData wrapper. requestGet fetches the URL it is given (a relative path or an absolute URL) as
 * a raw body through an RxJava Single.
 */
package com.quaralia.ec.network

import com.google.gson.JsonObject
import com.quaralia.core.rxjava.bean.BaseData
import com.quaralia.ec.network.domain.ECAboutAppletEntity
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The platform's applet REST calls (JSON body {"appkey", "editiontype"}).
 */
interface IECNetworkService {

    /**
     * The annotation has runtime retention, so the timeout can be read from this method through
     * reflection; the other calls carry no such value.
     */
    @ECNetworkTimeout(timeout = 15000)
    @POST("ec/getMpDetail")
    suspend fun getMpDetail(@Body body: JsonObject): BaseData<ECAppletDetailEntity>

    @POST("ec/getAppletAboutDetails")
    suspend fun getAppletAboutDetails(@Body body: JsonObject): BaseData<ECAboutAppletEntity>

    @GET
    fun requestGet(@Url url: String): Single<ResponseBody>
}
