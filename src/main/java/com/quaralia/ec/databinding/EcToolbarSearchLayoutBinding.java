/*
 * Binds the ec_toolbar_search_layout layout: a ConstraintLayout root that is itself the search
 * container, plus a search field, a close icon and a cancel label. inflate builds the tree and
 * passes it to bind. bind takes the container straight from the root and looks up the other three
 * by id. It returns a binding only when all three exist and otherwise throws, naming the first
 * missing id.
 */
package com.quaralia.ec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaralia.ec.R;

public final class EcToolbarSearchLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The same object as rootView, since bind takes it from the root and not from a child lookup.
     */
    @NonNull
    public final ConstraintLayout clSearchContainer;

    @NonNull
    public final EditText etSearch;

    @NonNull
    public final AppCompatImageView ivClose;

    @NonNull
    public final TextView tvCancel;

    private EcToolbarSearchLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clSearchContainer, @NonNull EditText etSearch,
            @NonNull AppCompatImageView ivClose, @NonNull TextView tvCancel) {
        this.rootView = rootView;
        this.clSearchContainer = clSearchContainer;
        this.etSearch = etSearch;
        this.ivClose = ivClose;
        this.tvCancel = tvCancel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EcToolbarSearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent, leaving the root detached and without parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EcToolbarSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params only; attaching is done below on request and then
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.ec_toolbar_search_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EcToolbarSearchLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            // The container id belongs to the root view, so no lookup is made and this step cannot
            // fail. A root that is not a ConstraintLayout throws ClassCastException here, before
            // any child is searched.
            ConstraintLayout clSearchContainer = (ConstraintLayout) rootView;

            // Only the three children below can be missing, so the error path never reports the
            // container.
            id = R.id.et_search;
            EditText etSearch = rootView.findViewById(id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.iv_close;
            AppCompatImageView ivClose = rootView.findViewById(id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = rootView.findViewById(id);
            if (tvCancel == null) {
                break missingId;
            }

            // The root is passed twice, once as the root and once as the container field.
            return new EcToolbarSearchLayoutBinding((ConstraintLayout) rootView, clSearchContainer,
                    etSearch, ivClose, tvCancel);
        }
        // Resolves the id kept from the failed lookup into its resource name, e.g.
        // package:id/iv_close, so the message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
