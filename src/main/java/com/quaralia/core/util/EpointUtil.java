/*
 * Keeps the application and a debug flag in static fields so other helpers reach them without a
 * Context; init must run first, or getApplication returns null.
 */
package com.quaralia.core.util;

import android.app.Application;

/**
 * The application and the debug switch, set once at start.
 */
public class EpointUtil {
    private static Application application;
    /**
     * False until setDebug is called.
     */
    private static boolean debug;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
