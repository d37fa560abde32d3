/*
 * Converts between dp, px and sp with the display metrics; the variants without a Context use
 * EpointUtil's application.
 */
package com.quaralia.core.util.device;

import android.content.Context;

import com.quaralia.core.util.EpointUtil;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dip2px(EpointUtil.getApplication(), dp);
    }

    public static float px2sp(float px) {
        return px / EpointUtil.getApplication().getResources().getDisplayMetrics().scaledDensity;
    }
}
