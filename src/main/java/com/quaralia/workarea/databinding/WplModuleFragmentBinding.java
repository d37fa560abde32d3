/*
 * Binds the wpl_module_fragment layout, rooted at a FrameLayout, to typed fields for a status
 * frame, card and edit-card containers, a scroll view, a round button, a refresh layout and an
 * included top bar. The inflate overloads build the tree and hand it to bind, which checks ten ids
 * in order and throws on the first one that is missing. The top bar is stored as a nested binding
 * rather than a view: its view is found by id and passed to ModuleTopbarBinding.bind, and callers
 * reach its children through that object.
 */
package com.quaralia.workarea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.quaralia.app.widget.view.VerticalSwipeRefreshLayout;
import com.quaralia.workarea.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public final class WplModuleFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flStatus;

  @NonNull
  public final LinearLayout llCardContainer;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout llEditCard;

  @NonNull
  public final LinearLayout lyCustomCard;

  @NonNull
  public final NestedScrollView nsv;

  @NonNull
  public final QMUIRoundButton qbtnEditCard;

  /**
   * Typed FrameLayout, so bind's assignment needs the view under rl_protal_change_container to be
   * a FrameLayout or a subclass; otherwise it throws ClassCastException.
   */
  @NonNull
  public final FrameLayout rlProtalChangeContainer;

  @NonNull
  public final VerticalSwipeRefreshLayout swipeRefreshLayout;

  /**
   * A nested binding for the included top bar, built inside bind from the view found under
   * R.id.topbar.
   */
  @NonNull
  public final ModuleTopbarBinding topbar;

  /**
   * Positional parameters, several of them LinearLayouts, so the call in bind must keep this
   * order; a swap would still compile.
   */
  private WplModuleFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flStatus, @NonNull LinearLayout llCardContainer,
      @NonNull LinearLayout llContainer, @NonNull LinearLayout llEditCard,
      @NonNull LinearLayout lyCustomCard, @NonNull NestedScrollView nsv,
      @NonNull QMUIRoundButton qbtnEditCard, @NonNull FrameLayout rlProtalChangeContainer,
      @NonNull VerticalSwipeRefreshLayout swipeRefreshLayout, @NonNull ModuleTopbarBinding topbar) {
    this.rootView = rootView;
    this.flStatus = flStatus;
    this.llCardContainer = llCardContainer;
    this.llContainer = llContainer;
    this.llEditCard = llEditCard;
    this.lyCustomCard = lyCustomCard;
    this.nsv = nsv;
    this.qbtnEditCard = qbtnEditCard;
    this.rlProtalChangeContainer = rlProtalChangeContainer;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WplModuleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, leaving the root unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WplModuleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView attaches the root afterwards when asked, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.wpl_module_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WplModuleFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Ids are recorded before each lookup, so a break leaves id on the first missing one. For
    // example, if nsv is absent, the message names nsv even when later ids are also absent.
    missingId: {
      id = R.id.fl_status;
      FrameLayout flStatus = rootView.findViewById(id);
      if (flStatus == null) {
        break missingId;
      }

      id = R.id.ll_card_container;
      LinearLayout llCardContainer = rootView.findViewById(id);
      if (llCardContainer == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = rootView.findViewById(id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.ll_edit_card;
      LinearLayout llEditCard = rootView.findViewById(id);
      if (llEditCard == null) {
        break missingId;
      }

      id = R.id.ly_custom_card;
      LinearLayout lyCustomCard = rootView.findViewById(id);
      if (lyCustomCard == null) {
        break missingId;
      }

      id = R.id.nsv;
      NestedScrollView nsv = rootView.findViewById(id);
      if (nsv == null) {
        break missingId;
      }

      id = R.id.qbtn_edit_card;
      QMUIRoundButton qbtnEditCard = rootView.findViewById(id);
      if (qbtnEditCard == null) {
        break missingId;
      }

      id = R.id.rl_protal_change_container;
      FrameLayout rlProtalChangeContainer = rootView.findViewById(id);
      if (rlProtalChangeContainer == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      VerticalSwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.topbar;
      // This lookup takes a plain View because only the nested binding uses it. A null here is
      // reported under R.id.topbar like any other missing id.
      View topbar = rootView.findViewById(id);
      if (topbar == null) {
        break missingId;
      }
      // Runs only after all ten ids in this layout were found; anything thrown while binding the
      // top bar's own children comes from ModuleTopbarBinding.bind, not from the check below.
      ModuleTopbarBinding binding_topbar = ModuleTopbarBinding.bind(topbar);

      // The cast throws ClassCastException if the root passed in is not a FrameLayout.
      return new WplModuleFragmentBinding((FrameLayout) rootView, flStatus, llCardContainer,
          llContainer, llEditCard, lyCustomCard, nsv, qbtnEditCard, rlProtalChangeContainer,
          swipeRefreshLayout, binding_topbar);
    }
    // Turns the numeric id into its resource name so the message shows which layout view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
