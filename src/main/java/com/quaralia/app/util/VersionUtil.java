package com.quaralia.app.util;

import com.quaralia.workplatform.helper.WplEmpVersionHelper;

public class VersionUtil {
    /**
     * From platform version 8.3.1 on, the gesture password is checked over the network.
     */
    public static boolean enableGestureNet() {
        return WplEmpVersionHelper.INSTANCE.getEmpVersion() >= WplEmpVersionHelper.EMP_VERSION_831;
    }
}
