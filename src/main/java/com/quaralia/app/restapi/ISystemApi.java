/*
 * Declares the platform's system and frame endpoints for Retrofit. Every form-encoded call sends
 * one field named params, which holds a JSON string built by SystemApiCall or FrameApiCall. Every
 * call returns the answer as an RxJava Observable of BaseData wrapping a JsonObject. The paths
 * have no leading slash, so Retrofit resolves them against the base URL given in
 * SystemApiCall.getApi.
 */
package com.quaralia.app.restapi;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The platform's system REST group, relative to the platform REST URL; params go as one JSON string.
 */
public interface ISystemApi {
    @POST("system/getappstartparams")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getAppStartParams(@Field("params") String params);

    @POST("system/gettablist")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getTabList(@Field("params") String params);

    @POST("system/apphotstart")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> appHotStart(@Field("params") String params);

    @POST("system/uploadappdownloadtag")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> uploadAppDownloadTag(@Field("params") String params);

    @POST("system/uploaderrorlog")
    @Multipart
    Observable<BaseData<JsonObject>> uploaderrorlog(@Part MultipartBody.Part file);

    /**
     * The frame endpoints are declared here too, so they use the same base URL and the same token
     * client as the system calls.
     */
    @POST("frame/checkenablegesturepassword")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> checkEnableGesturePassword(@Field("params") String params);

    @POST("frame/getuserinfo")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getUserInfo(@Field("params") String params);

    @POST("system/getcardbyprotalguid")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getCardByProtalGuid(@Field("params") String params);

    @POST("system/getcardapplications")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getCardApplications(@Field("params") String params);

    @POST("system/getportal")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getPortal(@Field("params") String params);

    @POST("system/savecardorder")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> saveCardOrder(@Field("params") String params);

    @POST("system/getappquickstart")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getAppQuickStart(@Field("params") String params);

    @POST("system/addapplication")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> addApplication(@Field("params") String params);

    @POST("system/delapplication")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> delApplication(@Field("params") String params);
}
