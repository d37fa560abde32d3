/*
 * Binds the ec_multi_select_pop layout, a LinearLayout root holding one RecyclerView. inflate
 * creates the tree and passes it to bind. bind returns a binding once the list is found by id and
 * otherwise throws, naming the missing id.
 */
package com.quaralia.ec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quaralia.ec.R;

public final class EcMultiSelectPopBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView rvMenuList;

    private EcMultiSelectPopBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView rvMenuList) {
        this.rootView = rootView;
        this.rvMenuList = rvMenuList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EcMultiSelectPopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EcMultiSelectPopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; the view is attached below when requested, which
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.ec_multi_select_pop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EcMultiSelectPopBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // A failed lookup breaks out of the block with id still set, so the message below can name
        // it.
        missingId: {
            id = R.id.rv_menu_list;
            RecyclerView rvMenuList = rootView.findViewById(id);
            if (rvMenuList == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; another root type throws ClassCastException.
            return new EcMultiSelectPopBinding((LinearLayout) rootView, rvMenuList);
        }
        // Converts the id into its resource name, e.g. package:id/rv_menu_list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
