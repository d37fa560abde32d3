/*
 * Registers a router provider under "dailyrecords" that writes report lines from the page through
 * the log kit, and sends the logs to the configured upload URL. Uploads run on a timer and also as
 * soon as today's log file grows past the size limit. init must run before route or upload,
 * because both read the config it stores. init returns before registering or scheduling when
 * records are switched off or the config is not valid.
 */
package com.quaralia.dailyrecords;

import android.content.Context;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.util.log.EPTLogKit;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The daily-records plugin: its provider writes report lines through the log kit, and the logs are
 * uploaded every upload time (minutes), or at once when the day's file passes the size limit.
 */
public class DailyRecords implements PluginRouter.Provider {
    /**
     * init sets this even when it then returns early, so upload can still read it later.
     */
    private static RecordsConfig config;

    public static void init(RecordsConfig recordsConfig) {
        config = recordsConfig;
        if (!config.isOpenDailyRecords() || !config.isValid()) {
            return;
        }
        PluginRouter.getInstance().register("dailyrecords", new DailyRecords());
        // The first upload comes after mUploadTime minutes and then one every mUploadTime minutes,
        // on the IO scheduler; the returned subscription is not kept, so nothing here stops it.
        Observable.interval(config.mUploadTime, config.mUploadTime, TimeUnit.MINUTES, Schedulers.io())
                .subscribe(tick -> upload());
    }

    public static void upload() {
        EPTLogKit.getInstance().upload(config.mUploadUrl);
    }

    @Override
    public void route(Context context, String method, Map<String, String> params, SimpleCallBack<JsonObject> callback) {
        // Only the "method" entry of params is checked, not the method argument; any other value
        // answers failure with code -1.
        if (!"write".equals(params.get("method"))) {
            if (callback != null) callback.onFailure(-1, "unknown method: " + params.get("method"), null);
            return;
        }
        Map<String, Object> line = new HashMap<>();
        line.put("type", params.get("type"));
        line.put("log", params.get("log"));
        EPTLogKit.getInstance().writeCommon(line);
        // Today's date in yyyy-MM-dd form names the file under mPathPath; if that file does not
        // exist, length() is 0, so no upload starts.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (new File(config.mPathPath, today).length() > config.mMaxFile) {
            upload();
        }
        if (callback != null) callback.onResponse(new JsonObject());
    }
}
