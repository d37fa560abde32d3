/*
 * View binding for the activity_web_app_boot layout: inflate builds the layout unattached, casts
 * its root to FrameLayout and looks up the WebView with id wv_container, and getRoot returns that
 * frame for the activity to set as content.
 */
package com.quaralia.appboot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.quaralia.appboot.R;

public final class ActivityWebAppBootBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final WebView wvContainer;

    private ActivityWebAppBootBinding(@NonNull FrameLayout rootView, @NonNull WebView wvContainer) {
        this.rootView = rootView;
        this.wvContainer = wvContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebAppBootBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the caller attaches the root itself.
        View root = inflater.inflate(R.layout.activity_web_app_boot, null, false);
        return new ActivityWebAppBootBinding((FrameLayout) root, root.findViewById(R.id.wv_container));
    }
}
