/*
 * View binding for the Weex fragment layout that exposes the card view inside its root frame
 * layout.
 */
package com.quaralia.ec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.quaralia.ec.R;
import com.quaralia.ec.weex.ECWeexCardView;

public final class EcFragmentWeexBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ECWeexCardView wxCardView;

    private EcFragmentWeexBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Found by id with no null check, so the layout must hold an ECWeexCardView with id
        // wx_card_view.
        this.wxCardView = rootView.findViewById(R.id.wx_card_view);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EcFragmentWeexBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast requires the layout's root element to be a FrameLayout.
        View root = inflater.inflate(R.layout.ec_fragment_weex, null, false);
        return new EcFragmentWeexBinding((FrameLayout) root);
    }
}
