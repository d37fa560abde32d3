/*
 * Handles one plugin method; any other method fails at once with code -1. For serverOperation, the
 * map's "method" entry becomes the URL path under the message REST URL, and the whole map, that
 * entry included, is posted as JSON in the form field "params".
 */
package com.quaralia.message;

import android.content.Context;

import com.quaralia.core.net.OkHttpUtil;
import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.message.model.MessageModel;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The message plugin's provider: "serverOperation" posts the params to the message REST URL + their
 * "method" and answers the envelope's custom.
 */
public class MessageProvider implements PluginRouter.Provider {
    interface IMessageApi {
        @POST("{method}")
        @FormUrlEncoded
        Call<ResponseBody> serverOperation(@Path("method") String method, @Field("params") String params);
    }

    @Override
    public void route(Context context, String method, Map<String, String> params, SimpleCallBack<JsonObject> callback) {
        if (!"serverOperation".equals(method)) {
            // With a null callback, an unknown method is dropped without any report.
            if (callback != null) callback.onFailure(-1, "unknown method: " + method, null);
            return;
        }
        IMessageApi api = OkHttpUtil.getApiWithToken(MessageModel.getInstance().getRestUrl(), IMessageApi.class);
        new SimpleRequest<JsonObject>(api.serverOperation(params.get("method"), new Gson().toJson(params)), callback).call();
    }
}
