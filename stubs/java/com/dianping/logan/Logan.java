// Stand-in for the Logan SDK (not served by any registry): only the members this app calls.
package com.dianping.logan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plain-text logs: one file per day, named yyyy-MM-dd, in the configured path, one line per
 * entry ("yyyy-MM-dd HH:mm:ss.SSS<TAB>type<TAB>log"). Lines are written as they come, so f() has
 * nothing left to flush. Nothing is written before init.
 */
public final class Logan {
    private static volatile LoganConfig config;

    private Logan() {
    }

    public static void init(LoganConfig loganConfig) {
        config = loganConfig;
    }

    public static synchronized void w(String log, int type) {
        LoganConfig current = config;
        if (current == null || current.path == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(current.path);
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + "\t" + type + "\t"
                + String.valueOf(log).replace("\n", "\\n") + "\n";
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // A log that cannot be written is dropped, as the real SDK drops it.
        }
    }

    public static void f() {
    }

    /** Hands the log file of each day (yyyy-MM-dd) that has one to the runnable, on a worker thread. */
    public static void s(String[] dates, SendLogRunnable runnable) {
        LoganConfig current = config;
        if (current == null || current.path == null || dates == null || runnable == null) {
            return;
        }
        new Thread(() -> {
            for (String date : dates) {
                File file = new File(current.path, date);
                if (file.isFile()) {
                    synchronized (runnable) {
                        runnable.setLogFile(file);
                        runnable.run();
                    }
                }
            }
        }, "logan-send").start();
    }
}
