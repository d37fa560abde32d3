/*
 * Declares the Retrofit endpoints the work area calls. Each one is a POST that returns the raw
 * response body for the caller to parse. There are two request styles: form-encoded methods put
 * one JSON string into a single form field named params, and the rest send a prebuilt RequestBody
 * as the whole body. Relative paths resolve against the base URL of whichever Retrofit instance
 * serves the proxy, so one interface serves several servers.
 */
package com.quaralia.workarea.restapi;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IXYApi {
    @POST("mobile/system/getcarddetail")
    @FormUrlEncoded
    public Call<ResponseBody> getcarddetail(@Field("params") String params);

    @POST("oauth2mem/getprotocolurl")
    @FormUrlEncoded
    public Call<ResponseBody> getprotocolurl(@Field("params") String params);

    @POST("mem/getisskipcheckidentity")
    @FormUrlEncoded
    public Call<ResponseBody> getisskipcheckidentity(@Field("params") String params);

    @POST("smartcitysso/wechat/getWechatInfo")
    @FormUrlEncoded
    public Call<ResponseBody> getWechatInfo(@Field("params") String params);

    @POST("frame/mobileappclient/mobilelogin")
    @FormUrlEncoded
    public Call<ResponseBody> login(@Field("params") String params);

    @POST("oauth2mem/sendmemmessagecode")
    @FormUrlEncoded
    public Call<ResponseBody> sendmemmessagecode(@Field("params") String params);

    @POST("mem/getidentitylist")
    @FormUrlEncoded
    public Call<ResponseBody> getIdentityList(@Field("params") String params);

    @POST("mem/getoulist")
    @FormUrlEncoded
    public Call<ResponseBody> getoulist(@Field("params") String params);

    /**
     * From here on, the methods take a JSON RequestBody, which XYApiCall builds from a token and a
     * nested params object.
     */
    @POST("weatherapicontroller/getNowDay")
    Call<ResponseBody> getWeather(@Body RequestBody params);

    @POST("xmzsign/getFileByAttachguid")
    Call<ResponseBody> getFileByAttachguid(@Body RequestBody params);

    @POST("xmzsign/updateSignFile")
    Call<ResponseBody> updateSignFile(@Body RequestBody params);

    @POST("xysfbuserseting/private/userInfoIntoDb")
    Call<ResponseBody> userInfoIntoDb(@Body RequestBody params);

    /**
     * This one is form-encoded again, unlike the four body methods above it.
     */
    @POST("countPortalMessage")
    @FormUrlEncoded
    Call<ResponseBody> countPortalMessage(@Field("params") String params);

}
