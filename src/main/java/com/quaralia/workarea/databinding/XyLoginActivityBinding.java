/*
 * Binds the xy_login_activity layout, rooted at a ConstraintLayout, to typed fields for its
 * account, password and yzm inputs, login and getcode buttons, image toggles, text links and
 * divider views. Either inflate overload builds the tree and passes it to bind. bind checks
 * thirty-two ids one after another and throws a NullPointerException naming the first absent one,
 * so it never returns a binding with a null field. Callers then read the public final fields
 * directly; nothing in the class reassigns them after construction.
 */
package com.quaralia.workarea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaralia.ui.widget.NbEditText;
import com.quaralia.workarea.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public final class XyLoginActivityBinding implements ViewBinding {
  /**
   * The root container; getRoot() returns it and it is the view bind casts to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * btnLogin and getcode share the QMUIRoundButton type, so the constructor tells them apart only
   * by position.
   */
  @NonNull
  public final QMUIRoundButton btnLogin;

  /**
   * The three NbEditText fields need the views under their ids to be NbEditText or a subclass; a
   * mismatch fails in bind's assignment with ClassCastException rather than in the null check.
   */
  @NonNull
  public final NbEditText etLoginAccount;

  @NonNull
  public final NbEditText etLoginPassword;

  @NonNull
  public final NbEditText etLoginYzm;

  @NonNull
  public final QMUIRoundButton getcode;

  /**
   * Four ImageView fields follow in the same order as their lookups in bind.
   */
  @NonNull
  public final ImageView ivAgreement;

  @NonNull
  public final ImageView ivLoginRed;

  @NonNull
  public final ImageView ivShowpwd;

  @NonNull
  public final ImageView ivWechat;

  /**
   * The four LinearLayout fields include loginSelectType, whose id login_select_type has no ll
   * prefix; bind still looks it up like the others.
   */
  @NonNull
  public final LinearLayout llForgetPassword;

  @NonNull
  public final LinearLayout llLoginAccountpassword;

  @NonNull
  public final LinearLayout llPrivacyTip;

  @NonNull
  public final LinearLayout loginSelectType;

  /**
   * Four RelativeLayout fields, looked up in this order in bind.
   */
  @NonNull
  public final RelativeLayout rlAccount;

  @NonNull
  public final RelativeLayout rlLine;

  @NonNull
  public final RelativeLayout rlPassword;

  @NonNull
  public final RelativeLayout rlYzm;

  /**
   * Ten TextView fields share one type, so only their position in the constructor call keeps each
   * one bound to the right id.
   */
  @NonNull
  public final TextView tvForgetAccount;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvLaw;

  @NonNull
  public final TextView tvLoginTitle;

  @NonNull
  public final TextView tvLoginWelcome;

  @NonNull
  public final TextView tvPerson;

  @NonNull
  public final TextView tvPhoneLogin;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final TextView tvService;

  @NonNull
  public final TextView tvYsservice;

  /**
   * These five fields are typed plain View, so any view class under their ids passes; for them,
   * only a missing id can fail.
   */
  @NonNull
  public final View vLaw;

  @NonNull
  public final View vLineAccount;

  @NonNull
  public final View vLinePassword;

  @NonNull
  public final View vPerson;

  @NonNull
  public final View viewLine;

  /**
   * Thirty-two positional parameters after the root, many of the same type. The call at the end of
   * bind must list them in exactly this order, because swapping two TextViews or two Views would
   * compile and silently bind the wrong widget.
   */
  private XyLoginActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull QMUIRoundButton btnLogin, @NonNull NbEditText etLoginAccount,
      @NonNull NbEditText etLoginPassword, @NonNull NbEditText etLoginYzm,
      @NonNull QMUIRoundButton getcode, @NonNull ImageView ivAgreement,
      @NonNull ImageView ivLoginRed, @NonNull ImageView ivShowpwd, @NonNull ImageView ivWechat,
      @NonNull LinearLayout llForgetPassword, @NonNull LinearLayout llLoginAccountpassword,
      @NonNull LinearLayout llPrivacyTip, @NonNull LinearLayout loginSelectType,
      @NonNull RelativeLayout rlAccount, @NonNull RelativeLayout rlLine,
      @NonNull RelativeLayout rlPassword, @NonNull RelativeLayout rlYzm,
      @NonNull TextView tvForgetAccount, @NonNull TextView tvForgetPassword,
      @NonNull TextView tvLaw, @NonNull TextView tvLoginTitle, @NonNull TextView tvLoginWelcome,
      @NonNull TextView tvPerson, @NonNull TextView tvPhoneLogin, @NonNull TextView tvRegister,
      @NonNull TextView tvService, @NonNull TextView tvYsservice, @NonNull View vLaw,
      @NonNull View vLineAccount, @NonNull View vLinePassword, @NonNull View vPerson,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.etLoginAccount = etLoginAccount;
    this.etLoginPassword = etLoginPassword;
    this.etLoginYzm = etLoginYzm;
    this.getcode = getcode;
    this.ivAgreement = ivAgreement;
    this.ivLoginRed = ivLoginRed;
    this.ivShowpwd = ivShowpwd;
    this.ivWechat = ivWechat;
    this.llForgetPassword = llForgetPassword;
    this.llLoginAccountpassword = llLoginAccountpassword;
    this.llPrivacyTip = llPrivacyTip;
    this.loginSelectType = loginSelectType;
    this.rlAccount = rlAccount;
    this.rlLine = rlLine;
    this.rlPassword = rlPassword;
    this.rlYzm = rlYzm;
    this.tvForgetAccount = tvForgetAccount;
    this.tvForgetPassword = tvForgetPassword;
    this.tvLaw = tvLaw;
    this.tvLoginTitle = tvLoginTitle;
    this.tvLoginWelcome = tvLoginWelcome;
    this.tvPerson = tvPerson;
    this.tvPhoneLogin = tvPhoneLogin;
    this.tvRegister = tvRegister;
    this.tvService = tvService;
    this.tvYsservice = tvYsservice;
    this.vLaw = vLaw;
    this.vLineAccount = vLineAccount;
    this.vLinePassword = vLinePassword;
    this.vPerson = vPerson;
    this.viewLine = viewLine;
  }

  /**
   * Returns the same ConstraintLayout that bind received, whether the tree came from inflate or
   * from the caller.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XyLoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is neither attached nor given a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XyLoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets it supply layout params for the root, while attaching is left to
    // addView. attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.xy_login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XyLoginActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every step assigns id before findViewById, so a break carries the id of the view that was
    // just missing. For example, if both tv_law and tv_person are absent, the message names
    // tv_law, because it is checked first and the lookups stop there.
    missingId: {
      id = R.id.btn_login;
      // The first lookup: a missing btn_login is reported even if every other id is also missing.
      QMUIRoundButton btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.et_login_account;
      NbEditText etLoginAccount = rootView.findViewById(id);
      if (etLoginAccount == null) {
        break missingId;
      }

      id = R.id.et_login_password;
      NbEditText etLoginPassword = rootView.findViewById(id);
      if (etLoginPassword == null) {
        break missingId;
      }

      id = R.id.et_login_yzm;
      // A view of the wrong type under et_login_yzm throws ClassCastException here instead of
      // reaching the null check.
      NbEditText etLoginYzm = rootView.findViewById(id);
      if (etLoginYzm == null) {
        break missingId;
      }

      id = R.id.getcode;
      QMUIRoundButton getcode = rootView.findViewById(id);
      if (getcode == null) {
        break missingId;
      }

      id = R.id.iv_agreement;
      ImageView ivAgreement = rootView.findViewById(id);
      if (ivAgreement == null) {
        break missingId;
      }

      id = R.id.iv_login_red;
      ImageView ivLoginRed = rootView.findViewById(id);
      if (ivLoginRed == null) {
        break missingId;
      }

      id = R.id.iv_showpwd;
      ImageView ivShowpwd = rootView.findViewById(id);
      if (ivShowpwd == null) {
        break missingId;
      }

      id = R.id.iv_wechat;
      ImageView ivWechat = rootView.findViewById(id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.ll_forget_password;
      LinearLayout llForgetPassword = rootView.findViewById(id);
      if (llForgetPassword == null) {
        break missingId;
      }

      id = R.id.ll_login_accountpassword;
      LinearLayout llLoginAccountpassword = rootView.findViewById(id);
      if (llLoginAccountpassword == null) {
        break missingId;
      }

      id = R.id.ll_privacy_tip;
      LinearLayout llPrivacyTip = rootView.findViewById(id);
      if (llPrivacyTip == null) {
        break missingId;
      }

      id = R.id.login_select_type;
      LinearLayout loginSelectType = rootView.findViewById(id);
      if (loginSelectType == null) {
        break missingId;
      }

      id = R.id.rl_account;
      RelativeLayout rlAccount = rootView.findViewById(id);
      if (rlAccount == null) {
        break missingId;
      }

      id = R.id.rl_line;
      RelativeLayout rlLine = rootView.findViewById(id);
      if (rlLine == null) {
        break missingId;
      }

      id = R.id.rl_password;
      RelativeLayout rlPassword = rootView.findViewById(id);
      if (rlPassword == null) {
        break missingId;
      }

      id = R.id.rl_yzm;
      // rl_yzm is the last of the four RelativeLayout lookups; its result is passed in the rl
      // position after rlPassword.
      RelativeLayout rlYzm = rootView.findViewById(id);
      if (rlYzm == null) {
        break missingId;
      }

      id = R.id.tv_forget_account;
      TextView tvForgetAccount = rootView.findViewById(id);
      if (tvForgetAccount == null) {
        break missingId;
      }

      id = R.id.tv_forget_password;
      TextView tvForgetPassword = rootView.findViewById(id);
      if (tvForgetPassword == null) {
        break missingId;
      }

      id = R.id.tv_law;
      TextView tvLaw = rootView.findViewById(id);
      if (tvLaw == null) {
        break missingId;
      }

      id = R.id.tv_login_title;
      TextView tvLoginTitle = rootView.findViewById(id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      id = R.id.tv_login_welcome;
      TextView tvLoginWelcome = rootView.findViewById(id);
      if (tvLoginWelcome == null) {
        break missingId;
      }

      id = R.id.tv_person;
      TextView tvPerson = rootView.findViewById(id);
      if (tvPerson == null) {
        break missingId;
      }

      id = R.id.tv_phone_login;
      TextView tvPhoneLogin = rootView.findViewById(id);
      if (tvPhoneLogin == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = rootView.findViewById(id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_service;
      TextView tvService = rootView.findViewById(id);
      if (tvService == null) {
        break missingId;
      }

      id = R.id.tv_ysservice;
      // tv_ysservice closes the run of ten TextView lookups; the View lookups below accept any
      // view class.
      TextView tvYsservice = rootView.findViewById(id);
      if (tvYsservice == null) {
        break missingId;
      }

      id = R.id.v_law;
      // Declared as plain View, so no cast can fail here; only absence sends control to the
      // message below.
      View vLaw = rootView.findViewById(id);
      if (vLaw == null) {
        break missingId;
      }

      id = R.id.v_line_account;
      View vLineAccount = rootView.findViewById(id);
      if (vLineAccount == null) {
        break missingId;
      }

      id = R.id.v_line_password;
      View vLinePassword = rootView.findViewById(id);
      if (vLinePassword == null) {
        break missingId;
      }

      id = R.id.v_person;
      View vPerson = rootView.findViewById(id);
      if (vPerson == null) {
        break missingId;
      }

      id = R.id.view_line;
      // view_line is the thirty-second and last lookup; reaching the return below means every
      // field is non-null.
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. The cast throws
      // ClassCastException if the root passed in is not a ConstraintLayout.
      return new XyLoginActivityBinding((ConstraintLayout) rootView, btnLogin, etLoginAccount,
          etLoginPassword, etLoginYzm, getcode, ivAgreement, ivLoginRed, ivShowpwd, ivWechat,
          llForgetPassword, llLoginAccountpassword, llPrivacyTip, loginSelectType, rlAccount,
          rlLine, rlPassword, rlYzm, tvForgetAccount, tvForgetPassword, tvLaw, tvLoginTitle,
          tvLoginWelcome, tvPerson, tvPhoneLogin, tvRegister, tvService, tvYsservice, vLaw,
          vLineAccount, vLinePassword, vPerson, viewLine);
    }
    // getResourceName maps the int id back to a package:type/entry name, so the message identifies
    // the missing view by its layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
