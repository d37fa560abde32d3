package com.quaralia.core.util;

import android.app.Activity;

import com.quaralia.core.application.AppUtil;

import java.util.List;

/**
 * The app's living activities.
 */
public class EpointAppManager {
    private static final EpointAppManager INSTANCE = new EpointAppManager();

    public static EpointAppManager getInstance() {
        return INSTANCE;
    }

    /**
     * The activities created and not yet destroyed, oldest first.
     */
    public List<Activity> getStackActivityList() {
        return AppUtil.getApplication().getStackActivityList();
    }
}
