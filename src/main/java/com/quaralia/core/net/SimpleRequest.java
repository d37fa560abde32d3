package com.quaralia.core.net;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.constants.ApiError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Runs a call whose body is the platform's envelope, answering on the main thread: status code 1
 * gives the custom object (or the whole body when there is no envelope), any other code its code,
 * text and the whole body; a failed call the network provider's code and message for its error.
 */
public class SimpleRequest<T> {
    public static boolean NEED_LOG = false;

    private final Call<ResponseBody> call;
    private final SimpleCallBack<JsonObject> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean autoRefreshToken = true;

    public SimpleRequest(Call<ResponseBody> call, SimpleCallBack<JsonObject> callBack) {
        this.call = call;
        this.callBack = callBack;
    }

    /**
     * Whether a call refused for its token may refresh the token; the app's calls turn this off.
     */
    public SimpleRequest<T> setAutoRefreshToken(boolean autoRefreshToken) {
        this.autoRefreshToken = autoRefreshToken;
        return this;
    }

    public void call() {
        if (call == null) {
            fail(-1, "no api", null);
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                JsonObject body = null;
                try (ResponseBody raw = response.isSuccessful() ? response.body() : response.errorBody()) {
                    String text = raw == null ? "" : raw.string();
                    if (NEED_LOG) Timber.d("%s -> %s", c.request().url(), text);
                    JsonElement json = JsonParser.parseString(text);
                    body = json.isJsonObject() ? json.getAsJsonObject() : null;
                } catch (IOException | RuntimeException e) {
                    fail(response.code(), e.getMessage(), null);
                    return;
                }
                if (!response.isSuccessful() || body == null) {
                    fail(response.code(), response.message(), body);
                } else if (!body.has("status")) {
                    succeed(body);
                } else {
                    JsonObject status = body.getAsJsonObject("status");
                    int code = status.has("code") ? status.get("code").getAsInt() : 0;
                    if (code == 1) {
                        JsonElement custom = body.get("custom");
                        succeed(custom != null && custom.isJsonObject() ? custom.getAsJsonObject() : body);
                    } else {
                        fail(code, status.has("text") ? status.get("text").getAsString() : "", body);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                ApiError error = ApiError.of(t);
                fail(error.getCode(), error.getMessage(), null);
            }
        });
    }

    private void succeed(JsonObject data) {
        if (callBack != null) mainHandler.post(() -> callBack.onResponse(data));
    }

    private void fail(int code, String text, JsonObject data) {
        if (callBack != null) mainHandler.post(() -> callBack.onFailure(code, text, data));
    }
}
