package com.quaralia.ejs.restapi;

import com.quaralia.core.net.OkHttpUtil;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

/**
 * Calls of the platform's H5 application group.
 */
public class Epth5Api {
    static IEpth5Api getApi() {
        return OkHttpUtil.getApiWithToken(EpointServiceLoader.get(ICommonInfoProvider.class).getPlatformRestUrl(), IEpth5Api.class);
    }

    /**
     * The detail of an application for the logged-in user; "added" is "1" when it is among the user's common ones.
     */
    public static Observable<BaseData<JsonObject>> getApplicationDetail(String applicationGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("applicationguid", applicationGuid);
        return getApi().getApplicationDetail(params.toString());
    }
}
