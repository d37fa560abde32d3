package com.quaralia.core.util.device;

import android.content.res.Resources;

/**
 * dp/sp and pixels on the device's screen.
 */
public class DensityUtil {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
}
