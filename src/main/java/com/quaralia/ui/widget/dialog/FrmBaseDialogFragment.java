/*
 * Gives a dialog of one layout. onCreateView first calls initParams, then inflates layoutId, then
 * calls initView with the new view. onStart then makes the window background transparent and sizes
 * the window from width. layoutId starts at 0, so a subclass must set it in initParams before
 * inflation.
 */
package com.quaralia.ui.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog of one layout: the subclass sets {@link #layoutId} and {@link #width} (px; 0 wraps) in
 * {@link #initParams()} and finds its views in {@link #initView(View)}.
 */
public class FrmBaseDialogFragment extends DialogFragment {
    /**
     * Read only after initParams has run; it must name a real layout or inflation fails.
     */
    protected int layoutId;
    protected float width;

    public void initParams() {
    }

    public void initView(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initParams();
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        View view = inflater.inflate(layoutId, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape and corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // For example, a width of 864.0f gives 864 px, while 0 or a negative value wraps the
            // content; the height always wraps.
            window.setLayout(width > 0 ? (int) width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
