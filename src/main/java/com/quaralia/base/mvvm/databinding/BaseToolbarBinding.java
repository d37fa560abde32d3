/*
 * View binding for the base_toolbar layout: inflate builds it unattached with a ConstraintLayout
 * root, and the constructor looks up the left and right containers, the center container with its
 * title, and the divider by id. BaseMvvmFragment adds the root to its toolbar slot and hands the
 * binding to ECToolbarHelper.
 */
package com.quaralia.base.mvvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;

public final class BaseToolbarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final LinearLayout leftContainer;
    @NonNull
    public final ConstraintLayout toolbarCenterContainer;
    @NonNull
    public final TextView toolbarTitle;
    @NonNull
    public final LinearLayout rightContainer;
    @NonNull
    public final View toolbarDivider;

    private BaseToolbarBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        this.leftContainer = rootView.findViewById(R.id.left_container);
        this.toolbarCenterContainer = rootView.findViewById(R.id.toolbar_center_container);
        this.toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        this.rightContainer = rootView.findViewById(R.id.right_container);
        this.toolbarDivider = rootView.findViewById(R.id.toolbar_divider);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // The caller attaches the root, so the toolbar sits in no view tree until generateToolbar
        // adds it.
        View root = inflater.inflate(R.layout.base_toolbar, null, false);
        return new BaseToolbarBinding((ConstraintLayout) root);
    }
}
