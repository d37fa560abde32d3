/*
 * Builds a token-carrying API client for the platform REST URL taken from ICommonInfoProvider. It
 * sends appkey and scope as one JSON string and maps the response's data object into
 * WplAuthResultBean with Gson inside a CustomDataTransformer. The call returns null instead of an
 * Observable when no client can be built.
 */
package com.quaralia.workplatform.data.restapi.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaralia.core.net.OkHttpUtil;
import com.quaralia.core.rxjava.observer.CustomDataTransformer;
import com.quaralia.ec.business.restapi.IECNetAuthApi;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.workplatform.features.auth.bean.WplAuthResultBean;

import io.reactivex.Observable;

/**
 * Calls of the platform's third-party authorisation.
 */
public class AuthApiCall {
    /**
     * The logged-in user's auth code for the app of appkey, in scope; null with no platform REST URL.
     */
    public static Observable<WplAuthResultBean> getUserAuthCode(String appkey, String scope) {
        IECNetAuthApi api = OkHttpUtil.getApiWithToken(
                EpointServiceLoader.get(ICommonInfoProvider.class).getPlatformRestUrl(), IECNetAuthApi.class);
        // Returns null instead of an Observable, so callers must check for null before
        // subscribing.
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("appkey", appkey);
        params.addProperty("scope", scope);
        // The params go as one serialised string, for example {"appkey":"a1","scope":"s"}.
        return api.getUserAuthCode(params.toString())
                .compose(new CustomDataTransformer<JsonObject, WplAuthResultBean>() {
                    @Override
                    public WplAuthResultBean handleCustomData(JsonObject data) {
                        // A new Gson parses each response; bean fields absent from the JSON keep
                        // their default values.
                        return new Gson().fromJson(data, WplAuthResultBean.class);
                    }
                });
    }
}
