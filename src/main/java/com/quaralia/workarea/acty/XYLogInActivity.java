/*
 * Drives a login screen that combines a user type ("P" personal, otherwise legal person) with a
 * login mode ("0" account and password, "30" SMS code), rebuilding the form through showType
 * whenever either changes. Clicks are wired in onCreate. Login, SMS requests, WeChat exchange and
 * protocol URLs go to XYLogInPresenter, which reports back through the IXYLogin.IView callbacks.
 * WeChat authorization codes arrive as EventBus messages, so the activity registers in onCreate
 * and unregisters in onDestroy. A Timer drives the resend-code countdown from the shared static
 * smsExpireTime and posts each label change to the UI thread.
 */
package com.quaralia.workarea.acty;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.core.util.common.StringUtil;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.FrmAlertDialog;
import com.quaralia.workarea.R;
import com.quaralia.workarea.databinding.XyLoginActivityBinding;
import com.quaralia.workarea.impl.IXYLogin;
import com.quaralia.workarea.presenter.XYLogInPresenter;
import com.quaralia.workarea.utils.CommUtils;
import com.quaralia.workarea.xycst.wxapi.WXEntryActivity;
import com.quaralia.workarea.ybs.utils.WechatUtils;
import com.quaralia.workplatform.helper.WplLoginHelper;
import com.quaralia.workplatform.util.WplOpenUtil;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view, so login and SMS results come back through onLoginSuccess,
 * onLoginFail, onSmsSuccess and onLoginNext.
 */
public class XYLogInActivity extends FrmBaseActivity implements IXYLogin.IView {
    protected XyLoginActivityBinding binding;

    /**
     * 登录方式 0账号密码 30短信
     */
    public String loadType = "0";//默认是账号密码登录
    /**
     * "P" selects the personal branch in changeUserType, showType and register. Any other value,
     * set to "L" here, takes the legal-person branch.
     */
    public String userType = "P";//默认是个人
    public XYLogInPresenter presenter;
    /**
     * Static, so every instance shares one countdown value. onCreate overwrites the 60 from
     * config, and startGetCode decrements it once per second.
     */
    public static int smsExpireTime = 60;
    /**
     * Holds only the latest countdown timer, which onDestroy cancels.
     */
    private Timer mtimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = XyLoginActivityBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());

        pageControl.getNbBar().hide();
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // If the config value is not a decimal integer, parseInt throws and onCreate fails.
        smsExpireTime = Integer.parseInt(LocalKVUtil.INSTANCE.getConfigValue("sms-expire-time"));

        presenter = new XYLogInPresenter(pageControl, this);
        presenter.getProtocolUrl();

        binding.tvRegister.setOnClickListener(view -> register());
        binding.tvPerson.setOnClickListener(view -> changeUserType("P"));
        binding.tvLaw.setOnClickListener(view -> changeUserType("L"));
        binding.tvPhoneLogin.setOnClickListener(view -> changePhone());
        binding.tvForgetAccount.setOnClickListener(view -> forgetAccount());
        binding.tvForgetPassword.setOnClickListener(view -> forgetPassword());

        binding.ivShowpwd.setOnClickListener(view -> showPwd());
        binding.btnLogin.setOnClickListener(view -> login());
        binding.ivAgreement.setOnClickListener(view -> onClickAgreementPrivacy());
        binding.tvService.setOnClickListener(view -> openService("0"));
        binding.tvYsservice.setOnClickListener(view -> openService("1"));
        binding.getcode.setOnClickListener(view -> getCode());
        binding.ivWechat.setOnClickListener(view -> wechatLogIn());

    }



    /**
     * Only starts authorization. The resulting code comes back later through onReceiveMsg.
     */
    private void wechatLogIn() {
        WechatUtils.login();
    }

    @Override
    public void initView() {

    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // pageControl is nulled so late callbacks, such as the failure branch in onLoginSuccess,
        // can detect that the screen is gone.
        if (pageControl != null) {
            pageControl.onDestroy();
            pageControl = null;
        }
        // Stops countdown ticks from posting label updates after the activity is destroyed.
        if (mtimer != null) {
            mtimer.cancel();
        }
        // 注销事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // In SMS mode the account field holds the phone number, so the same field feeds the code
        // request together with the current userType.
        String account = binding.etLoginAccount.getText().toString();
        presenter.sendMemMessageCode(account, userType);
    }

    private void openService(String type) {
        // "0" comes from tvService and "1" from tvYsservice. The presenter maps the type to the
        // URL that is opened.
        String url = presenter.getPrivacyUrl(type);
        WplOpenUtil.INSTANCE.openUrl(XYLogInActivity.this, url);
    }

    /**
     * 选择用户协议与隐私说明 选中或者不选中
     */
    public void onClickAgreementPrivacy() {
        // The tag acts as the checkbox state: 1 means agreed, and 0 is the parse fallback, so an
        // unset tag counts as not agreed. The choice is also persisted under "PrivacyisAgree".
        if (1 == StringUtil.parse2int(binding.ivAgreement.getTag(), 0)) {
            LocalKVUtil.INSTANCE.setConfigValue("PrivacyisAgree", "0");
            noSelectAgreement();
        } else {
            LocalKVUtil.INSTANCE.setConfigValue("PrivacyisAgree", "1");
            selectedAgreement();
        }

    }

    /**
     * 密码是否显示控制
     */
    private void showPwd() {
        // Compares against the bare visible-password variation, which is exactly the value set
        // below, so the two branches alternate on each click.
        if (binding.etLoginPassword.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {//隐藏密码显示
            binding.etLoginPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示为明文
            binding.ivShowpwd.setImageResource(R.mipmap.icon_eye_open);//设置图片更换为睁眼
        } else {
            binding.etLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码显示
            binding.ivShowpwd.setImageResource(R.mipmap.icon_eye_close);//设置图片更换为闭眼
        }

        // Changing the input type can move the caret, so it is put back at the end of the typed
        // text.
        Editable editable = binding.etLoginPassword.getText();
        Selection.setSelection(editable, editable.length());
    }

    private void forgetPassword() {
        // The user type is appended as a suffix, for example the configured URL followed by "L"
        // for a legal person.
        WplOpenUtil.INSTANCE.openUrl(XYLogInActivity.this, LocalKVUtil.INSTANCE.getConfigValue("ejs_forgetpassword_url") + userType);
    }

    private void forgetAccount() {
        WplOpenUtil.INSTANCE.openUrl(XYLogInActivity.this, LocalKVUtil.INSTANCE.getConfigValue("ejs_forgetaccount_url"));
    }

    private void changePhone() {
        // The label text itself holds the toggle state. If it reads sms_login, the screen switches
        // to SMS mode ("30") and the label then offers account login.
        if (TextUtils.equals(binding.tvPhoneLogin.getText().toString(), getString(R.string.sms_login))) {
            binding.tvPhoneLogin.setText(getString(R.string.account_login));
            loadType = "30";
        } else {
            binding.tvPhoneLogin.setText(getString(R.string.sms_login));
            loadType = "0";
        }
        showType(userType, loadType);
    }


    /**
     * setCompoundDrawables draws using the drawable's existing bounds, so they are set to the
     * intrinsic size first.
     */
    public void setDrawable(EditText view, int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Highlights the chosen tab and shows the WeChat entry and its divider only for personal
     * users.
     */
    private void changeUserType(String type) {
        this.userType = type;
        if (TextUtils.equals("P", type)) {
            binding.tvPerson.setTypeface(Typeface.DEFAULT_BOLD);
            binding.tvPerson.setTextColor(getResources().getColor(R.color.black));
            binding.vPerson.setVisibility(View.VISIBLE);

            binding.tvLaw.setTypeface(Typeface.DEFAULT);
            binding.tvLaw.setTextColor(getResources().getColor(R.color.login_grey_8A8F99));
            binding.vLaw.setVisibility(View.GONE);

            binding.ivWechat.setVisibility(View.VISIBLE);
            binding.rlLine.setVisibility(View.VISIBLE);
        } else {
            binding.tvPerson.setTypeface(Typeface.DEFAULT);
            binding.tvPerson.setTextColor(getResources().getColor(R.color.login_grey_8A8F99));
            binding.vPerson.setVisibility(View.GONE);

            binding.tvLaw.setTypeface(Typeface.DEFAULT_BOLD);
            binding.tvLaw.setTextColor(getResources().getColor(R.color.black));
            binding.vLaw.setVisibility(View.VISIBLE);

            binding.ivWechat.setVisibility(View.GONE);
            binding.rlLine.setVisibility(View.GONE);
        }
        showType(userType, loadType);
    }

    /**
     * loadType 0账号密码登陆 30短信登陆
     */
    public void showType(String userType, String loadType) {
        // All three inputs are cleared on every type or mode switch, so no text from the previous
        // form is submitted.
        binding.etLoginAccount.setText("");
        binding.etLoginPassword.setText("");
        binding.etLoginYzm.setText("");

        if (TextUtils.equals("P", userType)) { //个人
            // Personal password mode shows account and password rows with the forgot-password link
            // and hides the code row.
            if (TextUtils.equals("0", loadType)) {
                binding.rlAccount.setVisibility(View.VISIBLE);
                binding.tvForgetAccount.setVisibility(View.GONE);
                binding.etLoginAccount.setHint(getString(R.string.xy_login_hint_input));
                setDrawable(binding.etLoginAccount, R.mipmap.icon_number);

                binding.rlPassword.setVisibility(View.VISIBLE);
                binding.llForgetPassword.setVisibility(View.VISIBLE);
                binding.rlYzm.setVisibility(View.GONE);
                binding.etLoginPassword.setHint(getString(R.string.xy_login_hint_pwd));
                binding.vLinePassword.setVisibility(View.VISIBLE);

            } else {
                binding.rlAccount.setVisibility(View.VISIBLE);
                binding.tvForgetAccount.setVisibility(View.GONE);
                binding.etLoginAccount.setHint(getString(R.string.xy_login_hint_input_phone));
                setDrawable(binding.etLoginAccount, R.mipmap.icon_number);

                binding.rlPassword.setVisibility(View.GONE);
                binding.rlYzm.setVisibility(View.VISIBLE);
                binding.etLoginPassword.setHint(getString(R.string.xy_login_hint_pwd));
                binding.vLinePassword.setVisibility(View.GONE);
            }
        } else { //法人
            // Legal-person password mode is the only combination that shows the forgot-account
            // link.
            if (TextUtils.equals("0", loadType)) {
                binding.rlAccount.setVisibility(View.VISIBLE);
                binding.tvForgetAccount.setVisibility(View.VISIBLE);
                binding.etLoginAccount.setHint(getString(R.string.wpl_login_account));
                binding.etLoginPassword.setHint(getString(R.string.xy_login_hint_pwd));
                setDrawable(binding.etLoginAccount, R.mipmap.icon_user);

                binding.rlPassword.setVisibility(View.VISIBLE);
                binding.llForgetPassword.setVisibility(View.VISIBLE);
                binding.rlYzm.setVisibility(View.GONE);
                binding.vLinePassword.setVisibility(View.VISIBLE);

            } else {
                binding.rlAccount.setVisibility(View.VISIBLE);
                binding.tvForgetAccount.setVisibility(View.GONE);
                binding.etLoginAccount.setHint(getString(R.string.wpl_login_account));
                binding.etLoginPassword.setHint(getString(R.string.xy_login_hint_input_phone));
                setDrawable(binding.etLoginAccount, R.mipmap.icon_credit);

                binding.rlPassword.setVisibility(View.VISIBLE);
                binding.llForgetPassword.setVisibility(View.GONE);
                binding.rlYzm.setVisibility(View.VISIBLE);
                binding.vLinePassword.setVisibility(View.VISIBLE);
            }

        }
    }

    private void register() {
        // The suffix is "0" for personal and "1" for any other user type.
        WplOpenUtil.INSTANCE.openUrl(XYLogInActivity.this, LocalKVUtil.INSTANCE.getConfigValue("ejs_register_url") + (TextUtils.equals("P", userType) ? "0" : "1")
        );
    }

    /**
     * 登录处理
     */
    public void login() {
        // Login only proceeds when the agreement tag is 1. Otherwise a toast asks the user to
        // accept it.
        if (1 == StringUtil.parse2int(binding.ivAgreement.getTag(), 0)) {
            String account = "";
            String password = "";
            // Password mode sends the password field. Any other mode sends the SMS code field in
            // the password slot, and the presenter also receives loadType to tell them apart.
            if (TextUtils.equals(loadType, "0")) {
                account = binding.etLoginAccount.getText().toString();
                password = binding.etLoginPassword.getText().toString();
            } else {
                account = binding.etLoginAccount.getText().toString();
                password = binding.etLoginYzm.getText().toString();
            }
            presenter.startLogin(account, password, loadType, userType);

        } else {
            ToastUtil.toastShort(getString(R.string.login_privacy_toast));
        }
    }

    public void goMain() {
        // Routes to the main activity with fromlogin set to 0.
        PageRouter.getsInstance()
                .build("/activity/mainActivity")
                .withInt("fromlogin", 0)
                .navigation();

    }

    /**
     * 登录失败
     */
    @Override
    public void onLoginFail(String error) {
        hideLoading();
        // Password-mode failures offer a find-password button at index 0 next to OK. SMS-mode
        // failures show OK only.
        if (TextUtils.equals("0", loadType)) {
            String btns[] = {getString(R.string.xy_login_find_password), getString(R.string.xy_login_sure)};

            CommUtils.showDialog(pageControl, getString(R.string.xy_login_notice), error, false, btns, new CommUtils.onClickedListener() {
                @Override
                public void onClicked(FrmAlertDialog frmAlertDialog, int i) {
                    // Button index 0 is find-password. Both buttons dismiss the dialog.
                    if (i == 0) {
                        forgetPassword();
                    }
                    frmAlertDialog.dismiss();
                }
            });
        } else {
            String btns[] = {getString(R.string.xy_login_sure)};
            CommUtils.showDialog(pageControl, getString(R.string.xy_login_notice), error, false, btns, new CommUtils.onClickedListener() {
                @Override
                public void onClicked(FrmAlertDialog frmAlertDialog, int i) {
                    frmAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * 选中用户协议与隐私协议
     */
    public void selectedAgreement() {
        binding.ivAgreement.setImageResource(R.mipmap.login_btn_choose_clicked);
        binding.ivAgreement.setTag(1);
    }

    /**
     * 用户协议与隐私协议未选中
     */
    public void noSelectAgreement() {
        binding.ivAgreement.setImageResource(R.mipmap.login_btn_choose_normal);
        binding.ivAgreement.setTag(0);
    }

    /**
     * 登录成功
     */
    @Override
    public void onLoginSuccess() {
        hideLoading();
        // Navigation to the main page waits for saveTokeAndGetInfo to report success. On failure
        // the error is shown as a toast and the user stays on this screen.
        WplLoginHelper.INSTANCE.saveTokeAndGetInfo("", new SimpleCallBack<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                goMain();
            }

            @Override
            public void onFailure(int errorCode, String error, JsonObject extraData) {
                // Skips the toast if onDestroy has already released pageControl.
                if (pageControl != null) {
                    pageControl.toast(error);
                }
            }
        });


    }

    /**
     * 短信控制
     */
    @Override
    public void onSmsSuccess() {
        // Starts the countdown once the presenter reports the code was sent.
        pageControl.toast(getString(R.string.sms_login_tip));
        startGetCode();
    }

    /**
     * 登录后续操作
     */
    @Override
    public void onLoginNext() {
        // Closes this screen without routing to the main page.
        hideLoading();
        finish();
    }


    // 每秒刷新验证码按钮倒计时，到0时恢复并重置时长
    private void startGetCode() {
        // Each call creates a new Timer, and mtimer keeps only the newest one.
        mtimer = new Timer();
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Post-decrement shows the value before decrementing. With 60 the ticks show 60,
                // 59, ... 1, and after showing 1 the value reaches 0.
                setCodeText((smsExpireTime--) + getString(R.string.sms_login_yzm_re));
                // At 0 the default label is restored, which makes the button clickable again, and
                // the duration is reloaded from config for the next request.
                if (smsExpireTime == 0) {
                    setCodeText(getString(R.string.sms_login_yzm));
                    mtimer.cancel();
                    smsExpireTime = Integer.parseInt(LocalKVUtil.INSTANCE.getConfigValue("sms-expire-time"));
                }
            }
        }, 0, 1000);

    }

    /**
     * TimerTask runs on a background thread, so view updates are posted with runOnUiThread.
     */
    void setCodeText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is clickable only while it shows the default get-code text, which
                // blocks new requests during the countdown.
                if (TextUtils.equals(getString(R.string.sms_login_yzm), text)) {
                    binding.getcode.setClickable(true);
                } else {
                    binding.getcode.setClickable(false);
                }
                binding.getcode.setText(text);
            }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so showLoading is safe to call here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Only WeChat login events are handled. Their "code" entry is passed to the presenter.
        if (WXEntryActivity.TYPE_WECHAT_LOGIN == event.type) {
            String code = event.data.get("code").toString();
            // An empty code is ignored without showing a loading state.
            if (!TextUtils.isEmpty(code)) {
                showLoading();
                presenter.getWechatInfo(code);
            }
            return;
        }

    }

}
