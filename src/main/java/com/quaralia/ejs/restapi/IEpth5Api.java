package com.quaralia.ejs.restapi;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The platform's H5 application REST group, relative to the platform REST URL; params go as one JSON string.
 */
public interface IEpth5Api {
    @POST("epth5/getapplicationdetail")
    @FormUrlEncoded
    Observable<BaseData<JsonObject>> getApplicationDetail(@Field("params") String params);
}
