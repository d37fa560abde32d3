/*
 * Binds the wpl_main_activity layout, whose root is a DrawerLayout, to typed fields for a card, a
 * coordinator, frame containers, scan tab views, bottom and tab bars, the main content and a
 * pager. The inflate overloads build the tree and defer to bind. bind checks eleven ids in a fixed
 * order and fails on the first one not found. rootView and dlContainer end up as the same object,
 * so getRoot() and dlContainer are interchangeable.
 */
package com.quaralia.workarea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.quaralia.app.widget.card.BigCardView;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workarea.R;

public final class WplMainActivityBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final BigCardView cardViewBigCardContainerRoot;

  @NonNull
  public final CoordinatorLayout cl;

  /**
   * Not looked up by id: bind fills this field with the root itself, so it always equals
   * getRoot().
   */
  @NonNull
  public final DrawerLayout dlContainer;

  @NonNull
  public final FrameLayout flLeftDrawerContainer;

  @NonNull
  public final FrameLayout flSso;

  @NonNull
  public final FrameLayout flStatus;

  @NonNull
  public final ImageView ivScanTab;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llTab;

  @NonNull
  public final RelativeLayout rlMainContent;

  @NonNull
  public final TextView tvScanTab;

  @NonNull
  public final EpointViewPager vp;

  /**
   * Parameters are positional and several share a type, such as the three FrameLayouts, so the
   * call in bind must keep this exact order; swapping two of them would still compile.
   */
  private WplMainActivityBinding(@NonNull DrawerLayout rootView,
      @NonNull BigCardView cardViewBigCardContainerRoot, @NonNull CoordinatorLayout cl,
      @NonNull DrawerLayout dlContainer, @NonNull FrameLayout flLeftDrawerContainer,
      @NonNull FrameLayout flSso, @NonNull FrameLayout flStatus, @NonNull ImageView ivScanTab,
      @NonNull LinearLayout llBottom, @NonNull LinearLayout llTab,
      @NonNull RelativeLayout rlMainContent, @NonNull TextView tvScanTab,
      @NonNull EpointViewPager vp) {
    this.rootView = rootView;
    this.cardViewBigCardContainerRoot = cardViewBigCardContainerRoot;
    this.cl = cl;
    this.dlContainer = dlContainer;
    this.flLeftDrawerContainer = flLeftDrawerContainer;
    this.flSso = flSso;
    this.flStatus = flStatus;
    this.ivScanTab = ivScanTab;
    this.llBottom = llBottom;
    this.llTab = llTab;
    this.rlMainContent = rlMainContent;
    this.tvScanTab = tvScanTab;
    this.vp = vp;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WplMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no layout params from a container and stays
    // unattached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WplMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment happens through addView, and only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.wpl_main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WplMainActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is assigned before its lookup, so after a break, id still holds the view that was
    // missing; later ids are never checked.
    missingId: {
      id = R.id.card_view_big_card_container_root;
      BigCardView cardViewBigCardContainerRoot = rootView.findViewById(id);
      if (cardViewBigCardContainerRoot == null) {
        break missingId;
      }

      id = R.id.cl;
      CoordinatorLayout cl = rootView.findViewById(id);
      if (cl == null) {
        break missingId;
      }

      // The root is the drawer, so no lookup is made and id keeps R.id.cl. If the root is some
      // other type, this cast throws ClassCastException before fl_left_drawer_container and the
      // later ids are checked.
      DrawerLayout dlContainer = (DrawerLayout) rootView;

      id = R.id.fl_left_drawer_container;
      FrameLayout flLeftDrawerContainer = rootView.findViewById(id);
      if (flLeftDrawerContainer == null) {
        break missingId;
      }

      id = R.id.fl_sso;
      FrameLayout flSso = rootView.findViewById(id);
      if (flSso == null) {
        break missingId;
      }

      id = R.id.fl_status;
      FrameLayout flStatus = rootView.findViewById(id);
      if (flStatus == null) {
        break missingId;
      }

      id = R.id.iv_scan_tab;
      ImageView ivScanTab = rootView.findViewById(id);
      if (ivScanTab == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = rootView.findViewById(id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_tab;
      LinearLayout llTab = rootView.findViewById(id);
      if (llTab == null) {
        break missingId;
      }

      id = R.id.rl_main_content;
      RelativeLayout rlMainContent = rootView.findViewById(id);
      if (rlMainContent == null) {
        break missingId;
      }

      id = R.id.tv_scan_tab;
      TextView tvScanTab = rootView.findViewById(id);
      if (tvScanTab == null) {
        break missingId;
      }

      id = R.id.vp;
      // vp is the eleventh and last lookup; passing it means every required child exists.
      EpointViewPager vp = rootView.findViewById(id);
      if (vp == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as dlContainer, so both fields refer
      // to the same view.
      return new WplMainActivityBinding((DrawerLayout) rootView, cardViewBigCardContainerRoot, cl,
          dlContainer, flLeftDrawerContainer, flSso, flStatus, ivScanTab, llBottom, llTab,
          rlMainContent, tvScanTab, vp);
    }
    // getResourceName turns the int id back into a package:type/entry name, so the exception names
    // the layout id instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
