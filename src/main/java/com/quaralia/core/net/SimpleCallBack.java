/*
 * Callback receiving a parsed result, or a failure code, text and JSON data.
 */
package com.quaralia.core.net;

import com.google.gson.JsonObject;

public interface SimpleCallBack<T> {
    void onResponse(T obj);

    void onFailure(int code, String errorText, JsonObject data);
}
