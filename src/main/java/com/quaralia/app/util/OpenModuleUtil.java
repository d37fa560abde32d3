/*
 * Passes open requests on to WplOpenUtil through one shared instance; the shorter openEntrance
 * passes a null extra map.
 */
package com.quaralia.app.util;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.quaralia.app.bean.Entrance;
import com.quaralia.workplatform.util.WplOpenUtil;

import java.util.Map;

/**
 * Opens the home tab's apps, card buttons and pages through {@link WplOpenUtil}.
 */
public class OpenModuleUtil {
    private static final OpenModuleUtil INSTANCE = new OpenModuleUtil();

    public static OpenModuleUtil getInstance() {
        return INSTANCE;
    }

    public void openEntrance(Fragment fragment, Context context, Entrance entrance) {
        openEntrance(fragment, context, entrance, null);
    }

    public void openEntrance(Fragment fragment, Context context, Entrance entrance, Map<String, Object> extraMap) {
        WplOpenUtil.INSTANCE.openEntrance(fragment, entrance, extraMap);
    }

    public void openH5Page(Context context, String pageUrl) {
        // A context that is a LifecycleOwner, such as an activity, ties the page opening to its
        // own lifecycle. Any other context, such as the application, falls back to the whole
        // process's lifecycle.
        LifecycleOwner owner = context instanceof LifecycleOwner ? (LifecycleOwner) context : ProcessLifecycleOwner.get();
        WplOpenUtil.INSTANCE.openH5Page(owner, pageUrl);
    }
}
