/*
 * Builds unexecuted Retrofit calls for the endpoints of IXYApi and ISystemApi, picking each base
 * URL from local configuration or from the common info provider. Each public method first gets an
 * API proxy and returns null when it gets none, so callers must check the result before enqueueing
 * or subscribing. Form-encoded requests pack their fields into a JSON string sent as params. Body
 * requests wrap a token, stripped of its Bearer prefix, and an optional nested params map into one
 * JSON document. No state is kept beyond the shared provider field.
 */
package com.quaralia.workarea.restapi;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.restapi.ISystemApi;
import com.quaralia.core.net.OkHttpUtil;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.util.EpointUtil;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.control.IPageControl;
import com.quaralia.workarea.R;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class XYApiCall {
    /**
     * Resolved once when the class loads and used by getPlatformRestUrl for the portal card
     * requests.
     */
    static private ICommonInfoProvider sCommonInfoProvider = EpointServiceLoader
            .get(ICommonInfoProvider.class);

    /**
     * Base URL for the login and membership endpoints; it is read from config on every call, so a
     * changed value takes effect on the next request.
     */
    private static String getBaseUrlToken() {
        return LocalKVUtil.INSTANCE.getConfigValue("oauth-rest-url");
    }

    /**
     * Also serves as the base URL for userInfoIntoDb, not only for the weather request.
     */
    private static String getWeatherUrl() {
        return LocalKVUtil.INSTANCE.getConfigValue("ejs_weather_url");
    }

    /**
     * The access token of the login, which the service endpoints take in the body.
     */
    private static String getServiceToken() {
        // The pattern is anchored, so the prefix is removed only at the start: a header value of
        // Bearer abc123 yields abc123, and a token without the prefix passes through unchanged.
        return OkHttpUtil.getHeaderToken().replaceFirst("^Bearer ", "");
    }

    private static String getEpointWebUrl() {
        return LocalKVUtil.INSTANCE.getConfigValue("ejs_wtUrl");
    }

    /**
     * Sends the credentials and login type as one JSON string in the params form field, with
     * platform fixed to mobile.
     */
    public static Call<ResponseBody> login(String username, String password, String loadtype, String usertype) {
        IXYApi api = OkHttpUtil.getApiWithToken(getBaseUrlToken(), IXYApi.class);
        // A null proxy is passed back to the caller unchanged; every factory method in this class
        // follows the same pattern.
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        parentObj.addProperty("username", username);
        parentObj.addProperty("password", password);
        parentObj.addProperty("loadtype", loadtype);
        parentObj.addProperty("usertype", usertype);
        parentObj.addProperty("platform", "mobile");
        return api.login(parentObj.toString());
    }

    public static Call<ResponseBody> getprotocolurl() {
        IXYApi api = OkHttpUtil.getApiWithToken(getBaseUrlToken(), IXYApi.class);
        if (api == null) {
            return null;
        }
        // The endpoint takes no arguments, but an empty object is still sent, so params holds {};
        // getIdentityList and getisskipcheckidentity do the same.
        JsonObject parentObj = new JsonObject();
        return api.getprotocolurl(parentObj.toString());
    }

    /**
     * mobile, usertype and smstype go through as given, with no check before the request is built.
     */
    public static Call<ResponseBody> sendmemmessagecode(String mobile, String usertype, String smstype) {
        IXYApi api = OkHttpUtil.getApiWithToken(getBaseUrlToken(), IXYApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        parentObj.addProperty("mobile", mobile);
        parentObj.addProperty("usertype", usertype);
        parentObj.addProperty("smstype", smstype);
        return api.sendmemmessagecode(parentObj.toString());
    }

    public static Call<ResponseBody> getIdentityList() {
        IXYApi api = OkHttpUtil.getApiWithToken(getBaseUrlToken(), IXYApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        return api.getIdentityList(parentObj.toString());
    }

    public static Call<ResponseBody> getWechatInfo(String code) {
        IXYApi api = OkHttpUtil.getApiWithToken(getBaseUrlToken(), IXYApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        parentObj.addProperty("code", code);
        return api.getWechatInfo(parentObj.toString());
    }

    public static Call<ResponseBody> getOuList(String usertype) {
        IXYApi api = OkHttpUtil.getApiWithToken(getBaseUrlToken(), IXYApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        parentObj.addProperty("usertype", usertype);
        return api.getoulist(parentObj.toString());
    }

    public static Call<ResponseBody> getisskipcheckidentity() {
        IXYApi api = OkHttpUtil.getApiWithToken(getBaseUrlToken(), IXYApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        return api.getisskipcheckidentity(parentObj.toString());
    }

    public static Call<ResponseBody> getcarddetail(String cardguid) {
        // Uses getApi rather than getApiWithToken, as getWeather does, against the ejs_wtUrl base.
        IXYApi api = OkHttpUtil.getApi(getEpointWebUrl(), IXYApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        parentObj.addProperty("cardguid", cardguid);
        return api.getcarddetail(parentObj.toString());
    }

    public static Call<ResponseBody> getWeather() {
        IXYApi api = OkHttpUtil.getApi(getWeatherUrl(), IXYApi.class);
        if (api == null) {
            return null;
        }
        // The body nests the arguments: the outer keys are token and params, and params is its own
        // map, giving a document shaped like {token: abc123, params: {cityname: ...}}.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", getServiceToken());
        Map<String, Object> params = new HashMap<String, Object>();
        // The city name is fixed, so the request always asks for the same location.
        params.put("cityname", "信阳");
        map.put("params", params);
        JSONObject jsonParams = new JSONObject(map);
        // Sent as a JSON body rather than a form field, matching the @Body declaration of
        // getWeather.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());
        return api.getWeather(body);
    }

    public static Call<ResponseBody> getFileByAttachguid(String attachguid) {
        // Both signing-file calls read their base URL straight from the ejs_dzqpurl key rather
        // than through a helper.
        IXYApi api = OkHttpUtil.getApiWithToken(LocalKVUtil.INSTANCE.getConfigValue("ejs_dzqpurl"), IXYApi.class);
        if (api == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", getServiceToken());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("attachguid", attachguid);
        map.put("params", params);
        JSONObject jsonParams = new JSONObject(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonParams.toString());
        return api.getFileByAttachguid(body);
    }

    public static Call<ResponseBody> updateSignFile(String attachguid, String fileB64) {
        IXYApi api = OkHttpUtil.getApiWithToken(LocalKVUtil.INSTANCE.getConfigValue("ejs_dzqpurl"), IXYApi.class);
        if (api == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", getServiceToken());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("attachguid", attachguid);
        // The whole file content travels inside the JSON body, so the request size grows with the
        // file.
        params.put("fileB64", fileB64);
        map.put("params", params);
        JSONObject jsonParams = new JSONObject(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonParams.toString());
        return api.updateSignFile(body);
    }

    /**
     * Sends only the token, with no params key at all, to the weather base URL.
     */
    public static Call<ResponseBody> userInfoIntoDb() {
        IXYApi api = OkHttpUtil.getApiWithToken(getWeatherUrl(), IXYApi.class);
        if (api == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", getServiceToken());
        JSONObject jsonParams = new JSONObject(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonParams.toString());
        return api.userInfoIntoDb(body);
    }

    /**
     * pageControl is used only to reach an activity for reading the app_key string resource.
     */
    public static Call<ResponseBody> countPortalMessage(IPageControl pageControl) {
        IXYApi api = OkHttpUtil.getApiWithToken(LocalKVUtil.INSTANCE.getConfigValue("message-rest-url"), IXYApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        // Every filter except status and userID is sent as an empty string, and status is fixed at
        // 0.
        parentObj.addProperty("scope","");
        parentObj.addProperty("fromDate","");
        parentObj.addProperty("toDate","");
        // userID comes from the userguid field of the current user info, which is fetched again on
        // each call.
        parentObj.addProperty("userID", EpointServiceLoader
                .get(ICommonInfoProvider.class).getUserInfo().optString("userguid"));
        parentObj.addProperty("typeID","");
        parentObj.addProperty("urgencyLevel","");
        parentObj.addProperty("keyword","");
        parentObj.addProperty("status","0");
        parentObj.addProperty("isNoNeedRemind","");
        parentObj.addProperty("clientIdentifier3","");
        parentObj.addProperty("clientIdentifier2","");
        parentObj.addProperty("clientIdentifier","");
        parentObj.addProperty("appKey", pageControl.getActivity().getString(R.string.app_key));
        return api.countPortalMessage(parentObj.toString());
    }




    private static String getPlatformRestUrl(){
        String platformRestUrl = sCommonInfoProvider.getPlatformRestUrl();
        // Retrofit rejects base URLs without a trailing slash, so one is appended when missing: a
        // value ending in /rest becomes /rest/, and a value already ending in a slash is left as
        // it is.
        if(!platformRestUrl.endsWith("/")){
            platformRestUrl += "/";
        }

        return platformRestUrl;
    }

    /**
     * The fragmentguid argument is sent under the key tabguid.
     */
    public static Observable<BaseData<JsonObject>> getCardByProtalGuid(String portalguid, String fragmentguid) {
        String baseUrl = getPlatformRestUrl();
        ISystemApi api = OkHttpUtil.getApi(baseUrl, ISystemApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        parentObj.addProperty("portalguid", portalguid);
        parentObj.addProperty("tabguid", fragmentguid);
        return api.getCardByProtalGuid(parentObj.toString());
    }

    public static Observable<BaseData<JsonObject>> getCardApplications(String cardguid,CardDetailBean bean) {
        String baseUrl = getPlatformRestUrl();
        ISystemApi api = OkHttpUtil.getApi(baseUrl, ISystemApi.class);
        if (api == null) {
            return null;
        }
        JsonObject parentObj = new JsonObject();
        // The card guid argument is sent under the key portalguid.
        parentObj.addProperty("portalguid", cardguid);

        // When bean or its cardguid is null, portalcardguid is left out of the request entirely.
        if (bean != null && bean.getCardguid() != null) {
            // Cards whose guid starts with the app_center string resource send an empty
            // portalcardguid; all others send the bean's rowguid.
            if (bean.getCardguid().startsWith(EpointUtil.getApplication().getBaseContext().getString(R.string.app_center))){
                parentObj.addProperty("portalcardguid", "");
            }else {
                parentObj.addProperty("portalcardguid", bean.getRowguid());
            }
        }
        return api.getCardApplications(parentObj.toString());
    }
}
