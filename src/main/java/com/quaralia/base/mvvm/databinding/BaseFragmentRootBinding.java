/*
 * View binding for the base_fragment_root layout: inflate builds it unattached with a LinearLayout
 * root, and the constructor looks up the toolbar slot, the RefreshLayout, the MultiStateView and
 * the content frame by id. BaseMvvmFragment puts the toolbar into flToolbar, and
 * viewBindingProperty adds a page's content binding to flContainer.
 */
package com.quaralia.base.mvvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;
import com.quaralia.base.mvvm.widget.MultiStateView;
import com.quaralia.base.mvvm.widget.RefreshLayout;

public final class BaseFragmentRootBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout flToolbar;
    @NonNull
    public final RefreshLayout srlRefresh;
    @NonNull
    public final MultiStateView multiStateView;
    @NonNull
    public final FrameLayout flContainer;

    /**
     * Each field is found once, when the binding is made, and holds whatever the layout has under
     * that id.
     */
    private BaseFragmentRootBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.flToolbar = rootView.findViewById(R.id.fl_toolbar);
        this.srlRefresh = rootView.findViewById(R.id.srl_refresh);
        this.multiStateView = rootView.findViewById(R.id.multi_state_view);
        this.flContainer = rootView.findViewById(R.id.fl_container);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseFragmentRootBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.base_fragment_root, null, false);
        return new BaseFragmentRootBinding((LinearLayout) root);
    }
}
