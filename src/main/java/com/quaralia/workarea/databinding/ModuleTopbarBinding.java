/*
 * Binds the topbar layout: it holds the root LinearLayout and nine views found under it. bind
 * looks up each view by id in turn and throws when one is absent. This class has no inflate
 * method, so the layout is inflated elsewhere and only bound here.
 */
package com.quaralia.workarea.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.quaralia.workarea.R;

/**
 * Binds R.layout.module_topbar (included as topbar): area, weather, search, message and scan.
 */
public final class ModuleTopbarBinding implements ViewBinding {
  /**
   * This is the same object as llTopbar.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icScan;

  @NonNull
  public final ImageView imgWeather;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final LinearLayout llSearch;

  /**
   * Not looked up by id; bind sets it to the root itself.
   */
  @NonNull
  public final LinearLayout llTopbar;

  @NonNull
  public final ImageView searchIcon;

  /**
   * Typed as TextView, so only TextView methods are available on it without a cast.
   */
  @NonNull
  public final TextView etSearch;

  @NonNull
  public final TextView tvEare;

  @NonNull
  public final TextView tvMessageNum;

  /**
   * Private, so bind is the only way an instance is created, and only after every lookup has
   * succeeded.
   */
  private ModuleTopbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView icScan,
      @NonNull ImageView imgWeather, @NonNull ImageView ivMessage, @NonNull LinearLayout llSearch,
      @NonNull LinearLayout llTopbar, @NonNull ImageView searchIcon, @NonNull TextView etSearch,
      @NonNull TextView tvEare, @NonNull TextView tvMessageNum) {
    this.rootView = rootView;
    this.icScan = icScan;
    this.imgWeather = imgWeather;
    this.ivMessage = ivMessage;
    this.llSearch = llSearch;
    this.llTopbar = llTopbar;
    this.searchIcon = searchIcon;
    this.etSearch = etSearch;
    this.tvEare = tvEare;
    this.tvMessageNum = tvMessageNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModuleTopbarBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup being tried, so after a break it names the missing view.
    int id;
    // Each failed lookup breaks out of this labelled block; the complete path returns inside it,
    // so the code after the block runs only when a view is missing.
    missingId: {
      id = R.id.ic_scan;
      ImageView icScan = rootView.findViewById(id);
      if (icScan == null) {
        break missingId;
      }

      id = R.id.img_weather;
      ImageView imgWeather = rootView.findViewById(id);
      if (imgWeather == null) {
        break missingId;
      }

      id = R.id.iv_message;
      ImageView ivMessage = rootView.findViewById(id);
      if (ivMessage == null) {
        break missingId;
      }

      id = R.id.ll_search;
      LinearLayout llSearch = rootView.findViewById(id);
      if (llSearch == null) {
        break missingId;
      }

      // the root itself
      LinearLayout llTopbar = (LinearLayout) rootView;

      id = R.id.search_icon;
      ImageView searchIcon = rootView.findViewById(id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.et_search;
      TextView etSearch = rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.tv_eare;
      TextView tvEare = rootView.findViewById(id);
      if (tvEare == null) {
        break missingId;
      }

      id = R.id.tv_message_num;
      TextView tvMessageNum = rootView.findViewById(id);
      if (tvMessageNum == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ModuleTopbarBinding((LinearLayout) rootView, icScan, imgWeather, ivMessage,
          llSearch, llTopbar, searchIcon, etSearch, tvEare, tvMessageNum);
    }
    // getResourceName returns the full "package:id/name" form, so a missing ic_scan gives a
    // message ending in "id/ic_scan".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
