/*
 * Downloads a URL into dir/fileName on OkHttp's background threads through one shared client. It
 * writes to a .part file first and renames that file into place once the body has been fully
 * copied.
 */
package com.quaralia.app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into a folder in the background.
 */
public class DownloadUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * @param overwrite false keeps a file that is already there
     * @param tag       not used here
     * @param callback  told the file when it is written, or null
     */
    public static void download(String url, String fileName, String dir, boolean overwrite, Object tag,
                                Callback callback) {
        File target = new File(dir, fileName);
        if (target.exists() && !overwrite) {
            // Returns without a request and without calling the callback, so a caller waiting on
            // the callback hears nothing in this case.
            return;
        }
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    target.getParentFile().mkdirs();
                    // Writing into "fileName.part" and renaming it afterwards keeps a half-written
                    // download from sitting under the final name.
                    File part = new File(dir, fileName + ".part");
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the loop; each pass
                        // copies up to 8 KB.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    part.renameTo(target);
                }
                // The callback also hears unsuccessful responses, and the response is closed only
                // after the callback returns.
                if (callback != null) callback.onResponse(call, response);
                response.close();
            }
        });
    }
}
