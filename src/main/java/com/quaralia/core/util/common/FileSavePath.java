/*
 * Gives the base folder that other helpers build their file paths on.
 */
package com.quaralia.core.util.common;

import com.quaralia.core.util.EpointUtil;

import java.io.File;

public class FileSavePath {
    /**
     * The app's storage folder, ending with the separator.
     */
    public static String getStoragePath() {
        File dir = EpointUtil.getApplication().getExternalFilesDir(null);
        // External storage can be unavailable, giving null, so the app's internal files folder is
        // used instead.
        if (dir == null) {
            dir = EpointUtil.getApplication().getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
