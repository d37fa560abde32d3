/*
 * Retrofit interface with three form-encoded POST calls. Each call sends one string field named
 * params and emits a BaseData wrapping a JsonObject through an RxJava Observable.
 */
package com.quaralia.ec.business.restapi

import com.quaralia.core.rxjava.bean.BaseData
import com.google.gson.JsonObject

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IECNetAuthApi {

    @FormUrlEncoded
    @POST("system/signature")
    fun getSignature(
        @Field("params") params: String
    ): Observable<BaseData<JsonObject>>

    @FormUrlEncoded
    @POST("common/getUserAuthCode")
    fun getUserAuthCode(
            @Field("params") params: String
    ): Observable<BaseData<JsonObject>>

    /**
     * Same request and response shape as getUserAuthCode, but posted to the frame path.
     */
    @FormUrlEncoded
    @POST("frame/getUserAuthCode")
    fun getUserAuthCodeSoa(
            @Field("params") params: String
    ): Observable<BaseData<JsonObject>>

}
