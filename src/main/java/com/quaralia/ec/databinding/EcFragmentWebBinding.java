/*
 * View binding for the web fragment layout, whose root frame layout is also its container.
 */
package com.quaralia.ec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.quaralia.ec.R;

public final class EcFragmentWebBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout flContainer;

    private EcFragmentWebBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // flContainer and rootView are the same view, because the layout's root is the container,
        // so no child lookup is needed.
        this.flContainer = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EcFragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so the root element's layout_ attributes take effect only when
        // the caller adds the view to a parent.
        View root = inflater.inflate(R.layout.ec_fragment_web, null, false);
        return new EcFragmentWebBinding((FrameLayout) root);
    }
}
