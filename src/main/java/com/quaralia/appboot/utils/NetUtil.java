/*
 * Blocking HTTP GETs of the boot check and update JSON from the URLs AppBootHelper supplies,
 * parsed with one shared Gson. init must run first, since the OkHttpClient is built there. Each
 * call blocks the calling thread until the response or a timeout.
 */
package com.quaralia.appboot.utils;

import android.app.Application;

import com.quaralia.appboot.AppBootHelper;
import com.quaralia.appboot.bean.AppBootCheckBean;
import com.quaralia.appboot.bean.AppBootUpdateJsonBean;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking fetches of the boot check and update JSON files.
 */
public class NetUtil {
    private static final NetUtil INSTANCE = new NetUtil();
    private final Gson gson = new Gson();
    private OkHttpClient client;

    public static NetUtil getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // One-second connect and read timeouts make an unreachable server fail fast with an
        // IOException.
        client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.SECONDS).readTimeout(1, TimeUnit.SECONDS).build();
    }

    /**
     * The check JSON, or null when no check URL is set.
     */
    public String getAppBootCheckJson() throws IOException {
        return get(AppBootHelper.INSTANCE.getCheckJsonUrl());
    }

    public AppBootCheckBean parseCheckBean(String json) {
        return gson.fromJson(json, AppBootCheckBean.class);
    }

    public String getAppUpdateJson() throws IOException {
        String json = get(AppBootHelper.INSTANCE.getUpdateJsonUrl());
        // Unlike the check fetch, a missing update URL or a missing body is an error here.
        if (json == null) {
            throw new IOException("no update json url");
        }
        return json;
    }

    public AppBootUpdateJsonBean parseUpdateJson(String json) {
        return gson.fromJson(json, AppBootUpdateJsonBean.class);
    }

    private String get(String url) throws IOException {
        // A null or empty URL returns null without any network call.
        if (url == null || url.isEmpty()) {
            return null;
        }
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body() == null ? null : response.body().string();
        }
    }
}
