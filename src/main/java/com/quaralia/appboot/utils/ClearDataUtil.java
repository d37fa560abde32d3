package com.quaralia.appboot.utils;

import android.app.Application;

import com.quaralia.core.util.io.FileUtil;

import java.io.File;

/**
 * Wipes the app's data, for the boot page's reset.
 */
public class ClearDataUtil {
    private static final ClearDataUtil INSTANCE = new ClearDataUtil();
    private Application application;

    public static ClearDataUtil getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    /**
     * The app's folders on external storage.
     */
    public void clearPublicFile() {
        File external = application.getExternalFilesDir(null);
        if (external != null) {
            FileUtil.deleteFile(external.getParentFile());
        }
    }

    /**
     * Everything in the app's private data folder: files, caches, settings and databases.
     */
    public void clearPrivateFile() {
        File[] children = new File(application.getApplicationInfo().dataDir).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteFile(child);
            }
        }
    }
}
