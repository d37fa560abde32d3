/*
 * Binds the language-setting screen's layout: inflate builds the view tree and exposes its root
 * and its RecyclerView as typed fields.
 */
package com.quaralia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;

public final class WplActivitySettingLanguageBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView rvSettingLanguage;

    private WplActivitySettingLanguageBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvSettingLanguage) {
        this.rootView = rootView;
        this.rvSettingLanguage = rvSettingLanguage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WplActivitySettingLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.wpl_activity_setting_language, null, false);
        // The layout's root must be a FrameLayout for this cast. It is inflated with no parent, so
        // the caller attaches it, for example through setContentView(getRoot()).
        return new WplActivitySettingLanguageBinding((FrameLayout) root, root.findViewById(R.id.rv_setting_language));
    }
}
