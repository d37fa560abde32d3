package com.quaralia.core.net;

import android.text.TextUtils;

import com.quaralia.core.net.manager.OkHttpBuilderManager;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit APIs on the app's OkHttp clients, their params encrypted as the common info's security param says.
 */
public class OkHttpUtil {
    /**
     * Config key of the token JSON ({access_token, refresh_token, ...}) saved at login.
     */
    public static final String KEY_TOKEN = "oauth-token-info";

    /**
     * An API without the login token; null when there is no base URL.
     */
    public static <T> T getApi(String baseUrl, Class<T> api) {
        return create(baseUrl, api, false);
    }

    /**
     * An API whose requests carry the login token.
     */
    public static <T> T getApiWithToken(String baseUrl, Class<T> api) {
        return create(baseUrl, api, true);
    }

    /**
     * "Bearer <access_token>" of the saved token, or "" when not logged in.
     */
    public static String getHeaderToken() {
        String tokenJson = LocalKVUtil.INSTANCE.getConfigValue(KEY_TOKEN);
        if (TextUtils.isEmpty(tokenJson)) {
            return "";
        }
        try {
            JsonObject token = JsonParser.parseString(tokenJson).getAsJsonObject();
            return token.has("access_token") ? "Bearer " + token.get("access_token").getAsString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static <T> T create(String baseUrl, Class<T> api, boolean isAddToken) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        ICommonInfoProvider commonInfo = EpointServiceLoader.getNullable(ICommonInfoProvider.class);
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttpBuilderManager.newBuilder(commonInfo == null ? null : commonInfo.getSecurityParam(), isAddToken).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api);
    }
}
