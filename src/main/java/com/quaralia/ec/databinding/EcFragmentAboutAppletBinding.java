/*
 * Holds typed references to the eleven child views of the ec_fragment_about_applet layout, whose
 * root is a ConstraintLayout. The children are plain TextViews, an ImageView, three
 * ECStatusItemView rows, two ECTextViews and three bare Views. inflate builds the tree and passes
 * it to bind, which resolves each child by id in a fixed order. bind returns a binding only when
 * all eleven are found and otherwise throws, naming the first missing id. The fields are final, so
 * a binding always refers to the views of the single tree it was built from.
 */
package com.quaralia.ec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaralia.ec.R;
import com.quaralia.ec.ui.widget.view.ECStatusItemView;
import com.quaralia.ec.ui.widget.view.ECTextView;

public final class EcFragmentAboutAppletBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView content;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final ECStatusItemView llMore;

    @NonNull
    public final ECStatusItemView llTeam;

    @NonNull
    public final ECStatusItemView llTeamProduct;

    @NonNull
    public final ECTextView tvInto;

    @NonNull
    public final ECTextView tvShare;

    @NonNull
    public final TextView tvTitle;

    /**
     * Plain View, so only size, color and visibility apply here; the same is true of vLine and
     * vLine1.
     */
    @NonNull
    public final View vDivider;

    @NonNull
    public final View vLine;

    /**
     * Bound from the resource id v_line_1; the Java name drops the underscore before the digit.
     */
    @NonNull
    public final View vLine1;

    private EcFragmentAboutAppletBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView content, @NonNull ImageView ivIcon, @NonNull ECStatusItemView llMore,
            @NonNull ECStatusItemView llTeam, @NonNull ECStatusItemView llTeamProduct,
            @NonNull ECTextView tvInto, @NonNull ECTextView tvShare, @NonNull TextView tvTitle,
            @NonNull View vDivider, @NonNull View vLine, @NonNull View vLine1) {
        this.rootView = rootView;
        this.content = content;
        this.ivIcon = ivIcon;
        this.llMore = llMore;
        this.llTeam = llTeam;
        this.llTeamProduct = llTeamProduct;
        this.tvInto = tvInto;
        this.tvShare = tvShare;
        this.tvTitle = tvTitle;
        this.vDivider = vDivider;
        this.vLine = vLine;
        this.vLine1 = vLine1;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EcFragmentAboutAppletBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent: the root is left detached and gets no parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EcFragmentAboutAppletBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given so the inflater can make matching layout params, while attaching
        // happens below only on request; attachToParent set to true needs a non-null parent, or
        // addView throws.
        View root = inflater.inflate(R.layout.ec_fragment_about_applet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EcFragmentAboutAppletBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Lookups run in the order of the fields and stop at the first miss, so when several views
        // are absent only the first one is reported.
        missingId: {
            id = R.id.content;
            TextView content = rootView.findViewById(id);
            if (content == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            ImageView ivIcon = rootView.findViewById(id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.ll_more;
            // findViewById is generic, so the custom ECStatusItemView type is inferred from the
            // variable; a view with this id of another type throws ClassCastException here.
            ECStatusItemView llMore = rootView.findViewById(id);
            if (llMore == null) {
                break missingId;
            }

            id = R.id.ll_team;
            ECStatusItemView llTeam = rootView.findViewById(id);
            if (llTeam == null) {
                break missingId;
            }

            id = R.id.ll_team_product;
            ECStatusItemView llTeamProduct = rootView.findViewById(id);
            if (llTeamProduct == null) {
                break missingId;
            }

            id = R.id.tv_into;
            ECTextView tvInto = rootView.findViewById(id);
            if (tvInto == null) {
                break missingId;
            }

            id = R.id.tv_share;
            ECTextView tvShare = rootView.findViewById(id);
            if (tvShare == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.v_divider;
            View vDivider = rootView.findViewById(id);
            if (vDivider == null) {
                break missingId;
            }

            id = R.id.v_line;
            View vLine = rootView.findViewById(id);
            if (vLine == null) {
                break missingId;
            }

            id = R.id.v_line_1;
            View vLine1 = rootView.findViewById(id);
            if (vLine1 == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; any other root type throws
            // ClassCastException after all the lookups have passed.
            return new EcFragmentAboutAppletBinding((ConstraintLayout) rootView, content, ivIcon,
                    llMore, llTeam, llTeamProduct, tvInto, tvShare, tvTitle, vDivider, vLine,
                    vLine1);
        }
        // Resolves the numeric id kept from the failed lookup into its resource name, e.g.
        // package:id/tv_share, so the message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
