/*
 * Shows a short toast with EpointUtil's application context, so no activity is needed.
 */
package com.quaralia.core.util.common;

import android.widget.Toast;

import com.quaralia.core.util.EpointUtil;

public class ToastUtil {
    public static void toastShort(String message) {
        Toast.makeText(EpointUtil.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
