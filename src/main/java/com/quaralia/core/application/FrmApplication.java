package com.quaralia.core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application base: keeps the stack of living activities, so code without an activity at hand
 * can reach the one on top.
 */
public class FrmApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> activityStack = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * The activity created last and not yet destroyed, or null.
     */
    public Activity getStackTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /**
     * A copy of the stack: the activities created and not yet destroyed, oldest first.
     */
    public List<Activity> getStackActivityList() {
        return new ArrayList<>(activityStack);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { activityStack.add(activity); }
    @Override public void onActivityDestroyed(Activity activity) { activityStack.remove(activity); }
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
