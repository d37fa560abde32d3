/*
 * Binds the privacy page's layout. Both inflate methods inflate the layout and pass the root to
 * bind, which finds tv_content or throws. The root must be a ScrollView.
 */
package com.quaralia.workarea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaralia.workarea.R;

/**
 * Binds R.layout.sydd_privacy_activity: a ScrollView round the agreement text.
 */
public final class SyddPrivacyActivityBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView tvContent;

  private SyddPrivacyActivityBinding(@NonNull ScrollView rootView, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SyddPrivacyActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyddPrivacyActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand when requested, so the binding
    // holds the layout's own root rather than the parent that inflate would return when attached.
    View root = inflater.inflate(R.layout.sydd_privacy_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyddPrivacyActivityBinding bind(@NonNull View rootView) {
    // The only required view; if it is missing, the exception message names its resource id.
    int id = R.id.tv_content;
    TextView tvContent = rootView.findViewById(id);
    if (tvContent == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    // Throws ClassCastException if the root is not a ScrollView.
    return new SyddPrivacyActivityBinding((ScrollView) rootView, tvContent);
  }
}
