/*
 * Builds the JSON params of each system call, sends it through the ISystemApi proxy and returns
 * the RxJava Observable for the caller to subscribe to. getApi is package-private so that
 * FrameApiCall can share it. Every call except getTabList returns the raw BaseData answer;
 * getTabList unwraps the answer and caches the tab list.
 */
package com.quaralia.app.restapi;

import com.quaralia.app.R;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.observer.CustomDataTransformer;
import com.quaralia.core.util.EpointUtil;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.workplatform.helper.WplCacheHelper;
import com.google.gson.JsonArray;
import com.quaralia.workplatform.util.WplLanguageUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Calls of the platform's system REST group.
 */
public class SystemApiCall {
    static ISystemApi getApi() {
        // The base URL is read from ICommonInfoProvider on every call, so a changed platform
        // address takes effect on the next request.
        return com.quaralia.core.net.OkHttpUtil.getApiWithToken(
                EpointServiceLoader.get(ICommonInfoProvider.class).getPlatformRestUrl(), ISystemApi.class);
    }

    public static Observable<BaseData<JsonObject>> getAppStartParams() {
        return getApi().getAppStartParams(new JsonObject().toString());
    }

    /**
     * The tab list in the app's current language; a successful answer is cached for the next start.
     */
    public static Observable<JsonObject> getTabList() {
        JsonObject params = new JsonObject();
        // The language tag is sent with the request so that the tab names come back in the app's
        // current language.
        params.addProperty("languagetype", WplLanguageUtil.getLocale());
        return getApi().getTabList(params.toString())
                .compose(new CustomDataTransformer<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject handleCustomData(JsonObject data) {
                        // The cache write sits inside the transformer, so it happens only when the
                        // chain reaches handleCustomData. The same data object is then passed on
                        // unchanged.
                        WplCacheHelper.INSTANCE.setTabListCache(data.toString());
                        return data;
                    }
                });
    }

    public static Observable<BaseData<JsonObject>> appHotStart(boolean isFirst) {
        JsonObject params = new JsonObject();
        // The flag is sent as the string "1" or "0", not as a JSON boolean.
        params.addProperty("isfirst", isFirst ? "1" : "0");
        return getApi().appHotStart(params.toString());
    }

    public static Observable<BaseData<JsonObject>> uploadAppDownloadTag() {
        JsonObject params = new JsonObject();
        // channel is read from the app's string resources, so each build reports the value
        // packaged with it.
        params.addProperty("channel", EpointUtil.getApplication().getString(R.string.app_channel));
        return getApi().uploadAppDownloadTag(params.toString());
    }

    public static Observable<BaseData<JsonObject>> uploaderrorlog(File file) {
        // The file is sent as application/octet-stream under the form field "file" and keeps its
        // own name, for example errorlog.txt.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return getApi().uploaderrorlog(MultipartBody.Part.createFormData("file", file.getName(), body));
    }

    /**
     * The portals of a tab; getAll "1" asks for the default portal only, null for all.
     */
    public static Observable<BaseData<JsonObject>> getPortal(String tabGuid, String getAll) {
        JsonObject params = new JsonObject();
        params.addProperty("tabguid", tabGuid);
        // Gson's addProperty stores a null getAll as a JSON null, which the comment above
        // describes as the request for every portal.
        params.addProperty("getall", getAll);
        return getApi().getPortal(params.toString());
    }

    /**
     * The cards of a portal ({cardlist, hasorderbtn, ...}, or portalDel "1" when the portal is gone).
     */
    public static Observable<BaseData<JsonObject>> getCardByProtalGuid(String portalGuid, String tabGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("portalguid", portalGuid);
        params.addProperty("tabguid", tabGuid);
        return getApi().getCardByProtalGuid(params.toString());
    }

    /**
     * Saves the order of a portal's cards (their rowguids).
     */
    public static Observable<BaseData<JsonObject>> saveCardOrder(String portalGuid, List<String> rowguids) {
        JsonObject params = new JsonObject();
        params.addProperty("portalguid", portalGuid);
        JsonArray array = new JsonArray();
        // The array keeps the list's order, and that is the order being saved. For ["a", "b"] the
        // params become {"portalguid":..., "rowguids":["a","b"]}, and an empty list sends an empty
        // array.
        for (String rowguid : rowguids) array.add(rowguid);
        params.add("rowguids", array);
        return getApi().saveCardOrder(params.toString());
    }

    public static Observable<BaseData<JsonObject>> getAppQuickStart() {
        return getApi().getAppQuickStart(new JsonObject().toString());
    }

    /**
     * Adds an application to the user's common ones.
     */
    public static Observable<BaseData<JsonObject>> addApplication(String applicationGuid) {
        JsonObject params = new JsonObject();
        // Adding and deleting send the same single-field body and differ only in the endpoint.
        params.addProperty("applicationguid", applicationGuid);
        return getApi().addApplication(params.toString());
    }

    /**
     * Removes an application from the user's common ones.
     */
    public static Observable<BaseData<JsonObject>> delApplication(String applicationGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("applicationguid", applicationGuid);
        return getApi().delApplication(params.toString());
    }
}
