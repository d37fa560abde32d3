/*
 * Wraps two frame endpoints declared in ISystemApi; each one is sent with an empty JSON object
 * ("{}") as its params field.
 */
package com.quaralia.app.restapi;

import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

/**
 * Calls of the platform's frame REST group.
 */
public class FrameApiCall {
    public static Observable<BaseData<JsonObject>> checkEnableGesturePassword() {
        return SystemApiCall.getApi().checkEnableGesturePassword(new JsonObject().toString());
    }

    public static Observable<BaseData<JsonObject>> getUserInfo() {
        return SystemApiCall.getApi().getUserInfo(new JsonObject().toString());
    }
}
