// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class WXEnvironment {
    /** Set by WXSDKEngine.initialize. */
    public static Application sApplication;
    public static String sRemoteDebugProxyUrl = "";
    public static boolean sDebugServerConnectable = false;

    /** Whether the app is built debuggable; false before the engine is initialized. */
    public static boolean isApkDebugable() {
        return sApplication != null
                && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
