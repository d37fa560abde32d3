/*
 * Lists crash files below the app storage path, split by kind into the java and native subfolders;
 * one shared instance serves all callers.
 */
package com.quaralia.crashcatch;

import com.quaralia.core.util.common.FileSavePath;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The crash files left by earlier runs: Java crashes under crash/java, native ones under crash/native.
 */
public class CrashFileUtil {
    private static final CrashFileUtil INSTANCE = new CrashFileUtil();

    public static CrashFileUtil getInstance() {
        return INSTANCE;
    }

    public List<File> getJavaCrashFiles() {
        return listFiles("java");
    }

    public List<File> getNativeCrashFiles() {
        return listFiles("native");
    }

    private List<File> listFiles(String kind) {
        // Only plain files are returned, not subfolders; a missing folder makes listFiles return
        // null, which becomes an empty modifiable list. The order is whatever the file system
        // gives.
        File[] files = new File(FileSavePath.getStoragePath() + "crash" + File.separator + kind).listFiles(File::isFile);
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
