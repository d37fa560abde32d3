/*
 * Collects a route, extras, intent flags and a starting context through chained with* calls, each
 * returning the same Postcard, and then opens the page with one of the navigation overloads. Every
 * overload finds the page through pageClass. The no-argument navigation starts an activity or
 * builds a fragment. The two for-result overloads put the page class in an Intent as an activity
 * and report to a NavigationCallback. Extras and flags are read only when navigation runs, so they
 * must be set before it.
 */
package com.quaralia.pagerouter.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.core.util.EpointUtil;

/**
 * A page to open: its route, extras, intent flags and the context to open it from.
 */
public class Postcard {
    private final String path;
    /**
     * Extras build up over the with* calls, and a later value for the same key replaces the
     * earlier one.
     */
    private final Bundle extras = new Bundle();
    /**
     * withFlags overwrites this value instead of combining, so pass every flag in one call; zero
     * adds none.
     */
    private int flags;
    /**
     * Stays null until withTarget sets it; only the no-argument navigation then falls back to the
     * application.
     */
    private Context context;

    Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard withString(String key, String value) { extras.putString(key, value); return this; }
    public Postcard withInt(String key, int value) { extras.putInt(key, value); return this; }
    public Postcard withByte(String key, byte value) { extras.putByte(key, value); return this; }
    public Postcard withShort(String key, short value) { extras.putShort(key, value); return this; }
    public Postcard withLong(String key, long value) { extras.putLong(key, value); return this; }
    public Postcard withFloat(String key, float value) { extras.putFloat(key, value); return this; }
    public Postcard withDouble(String key, double value) { extras.putDouble(key, value); return this; }
    public Postcard withBoolean(String key, boolean value) { extras.putBoolean(key, value); return this; }
    public Postcard withChar(String key, char value) { extras.putChar(key, value); return this; }
    public Postcard withIntArray(String key, int[] value) { extras.putIntArray(key, value); return this; }
    public Postcard withByteArray(String key, byte[] value) { extras.putByteArray(key, value); return this; }
    public Postcard withShortArray(String key, short[] value) { extras.putShortArray(key, value); return this; }
    public Postcard withLongArray(String key, long[] value) { extras.putLongArray(key, value); return this; }
    public Postcard withFloatArray(String key, float[] value) { extras.putFloatArray(key, value); return this; }
    public Postcard withDoubleArray(String key, double[] value) { extras.putDoubleArray(key, value); return this; }
    public Postcard withBooleanArray(String key, boolean[] value) { extras.putBooleanArray(key, value); return this; }
    public Postcard withCharArray(String key, char[] value) { extras.putCharArray(key, value); return this; }
    public Postcard withStringArray(String key, String[] value) { extras.putStringArray(key, value); return this; }

    /**
     * A null bundle leaves the extras as they are; otherwise its entries are merged in, replacing
     * keys already set.
     */
    public Postcard withBundle(Bundle bundle) {
        if (bundle != null) extras.putAll(bundle);
        return this;
    }

    public Postcard withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public Postcard withTarget(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Opens from [target]: a Context, or a Fragment's context.
     */
    public Postcard withTarget(Object target) {
        // A Fragment that is not attached gives a null context, which navigation() then replaces
        // with the application. A target of any other type is ignored and the previous context
        // stays.
        if (target instanceof Fragment) {
            context = ((Fragment) target).getContext();
        } else if (target instanceof Context) {
            context = (Context) target;
        }
        return this;
    }

    /**
     * Starts the activity of the route (returning null) or returns a new instance of its fragment;
     * a route with no page shows a toast and returns null.
     */
    public Object navigation() {
        Context from = context != null ? context : EpointUtil.getApplication();
        Class<?> page = pageClass();
        // An unknown route shows a toast instead of throwing, so the caller gets null, the same as
        // after starting an activity.
        if (page == null) {
            Toast.makeText(from, "page not found: " + path, Toast.LENGTH_SHORT).show();
            return null;
        }
        // Fragment pages are only created here, and the caller must attach the returned instance.
        // A missing or inaccessible no-argument constructor becomes an IllegalStateException.
        if (Fragment.class.isAssignableFrom(page)) {
            try {
                Fragment fragment = (Fragment) page.getDeclaredConstructor().newInstance();
                fragment.setArguments(extras);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't create " + page.getName(), e);
            }
        }
        Intent intent = new Intent(from, page).putExtras(extras).addFlags(flags);
        // The platform requires FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context,
        // such as the application fallback.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
        return null;
    }

    /**
     * Starts the route's activity from {@code fragment} for a result of {@code requestCode} (it comes back to the fragment);
     * {@code callback} hears whether the route has a page.
     */
    public void navigation(Fragment fragment, int requestCode, NavigationCallback callback) {
        Class<?> page = pageClass();
        if (page == null) {
            callback.onLost(this);
            return;
        }
        // requireContext throws if the fragment is not attached. onArrival runs right after the
        // start call, before any result exists.
        fragment.startActivityForResult(new Intent(fragment.requireContext(), page).putExtras(extras).addFlags(flags), requestCode);
        callback.onArrival(this);
    }

    /**
     * Starts the route's activity from {@code activity} for a result of {@code requestCode}; {@code callback} hears whether the
     * route has a page.
     */
    public void navigation(Activity activity, int requestCode, NavigationCallback callback) {
        Class<?> page = pageClass();
        if (page == null) {
            callback.onLost(this);
            return;
        }
        activity.startActivityForResult(new Intent(activity, page).putExtras(extras).addFlags(flags), requestCode);
        callback.onArrival(this);
    }

    Class<?> pageClass() {
        // A registered route maps to its class name, and any other path is tried as a fully
        // qualified class name. For example, "/activity/mainActivity" loads its registered class,
        // while an unregistered "/x/y" fails Class.forName and gives null.
        String name = PageRouter.ROUTES.containsKey(path) ? PageRouter.ROUTES.get(path) : path;
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
