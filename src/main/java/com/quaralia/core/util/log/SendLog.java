/*
 * Logan calls sendLog with a log file to upload; it posts the file as the multipart form part
 * "file" of type text/plain to the URL given through setUrl, which must be called first.
 */
package com.quaralia.core.util.log;

import com.dianping.logan.SendLogRunnable;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Uploads a day's log file to the set URL, as the multipart part "file".
 */
public class SendLog extends SendLogRunnable {
    /**
     * One client per instance, with OkHttp's default timeouts.
     */
    private final OkHttpClient client = new OkHttpClient();
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void sendLog(File logFile) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", logFile.getName(), RequestBody.create(MediaType.parse("text/plain"), logFile))
                .build();
        // execute blocks the calling thread and try-with-resources closes the response. Non-2xx
        // answers and IO errors are only logged, never rethrown to Logan.
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (!response.isSuccessful()) {
                Timber.w("log upload failed: HTTP %d", response.code());
            }
        } catch (IOException e) {
            Timber.w(e, "log upload failed");
        }
    }
}
