/*
 * Holds typed references to the four TextViews of the ec_activity_more layout, whose root is a
 * LinearLayout. Both inflate overloads create the view tree and hand it to bind. bind looks up
 * each child by id and builds the object only when all four are found; otherwise it throws with
 * the missing id's resource name.
 */
package com.quaralia.ec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaralia.ec.R;

public final class EcActivityMoreBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvAppId;

    @NonNull
    public final TextView tvDeveloper;

    @NonNull
    public final TextView tvServiceTerm;

    @NonNull
    public final TextView tvServiceType;

    private EcActivityMoreBinding(@NonNull LinearLayout rootView,
            @NonNull TextView tvAppId,
            @NonNull TextView tvDeveloper,
            @NonNull TextView tvServiceTerm,
            @NonNull TextView tvServiceType) {
        this.rootView = rootView;
        this.tvAppId = tvAppId;
        this.tvDeveloper = tvDeveloper;
        this.tvServiceTerm = tvServiceTerm;
        this.tvServiceType = tvServiceType;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EcActivityMoreBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent, so the root is not attached and gets no layout params derived
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EcActivityMoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build matching layout params, but attaching is
        // done separately below. attachToParent set to true needs a non-null parent.
        View root = inflater.inflate(R.layout.ec_activity_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EcActivityMoreBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Any failed lookup breaks out of this labeled block with id still holding the id not
        // found, so a single error path below serves every view.
        missingId: {
            id = R.id.tv_app_id;
            TextView tvAppId = rootView.findViewById(id);
            if (tvAppId == null) {
                break missingId;
            }

            id = R.id.tv_developer;
            TextView tvDeveloper = rootView.findViewById(id);
            if (tvDeveloper == null) {
                break missingId;
            }

            id = R.id.tv_service_term;
            TextView tvServiceTerm = rootView.findViewById(id);
            if (tvServiceTerm == null) {
                break missingId;
            }

            id = R.id.tv_service_type;
            TextView tvServiceType = rootView.findViewById(id);
            if (tvServiceType == null) {
                break missingId;
            }

            // The cast requires the given root to be a LinearLayout; any other root type throws
            // ClassCastException.
            return new EcActivityMoreBinding((LinearLayout) rootView, tvAppId, tvDeveloper,
                    tvServiceTerm, tvServiceType);
        }
        // Turns the numeric id into its full resource name, e.g. package:id/tv_developer, for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
