package com.quaralia.core.util.common;

import android.widget.Toast;

import com.quaralia.core.util.EpointUtil;

public class ToastUtil {
    public static void toastShort(String text) {
        Toast.makeText(EpointUtil.getApplication(), text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }
}
