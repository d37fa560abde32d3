/*
 * Consent dialog fragment showing a title, a text with two tappable links, an agree button and a
 * close button. The links open SyddPrivacyActivity with type "0" or "1". Refusing takes two taps
 * on close: the first only relabels both buttons, and the second dismisses with isAgree false.
 * Tapping agree dismisses with isAgree true. On dismiss, if a listener is set, changeDataState
 * stores the choice in LocalKVUtil and then the listener receives it. initParams supplies the
 * layout and width, and initView must find the views before initPrivacyAgreement builds the link
 * text.
 */
package com.quaralia.workarea.project.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.quaralia.app.v820.openbox.ShowPrivacyAgreementDialog;
import com.quaralia.core.util.EpointUtil;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.ui.widget.dialog.FrmBaseDialogFragment;
import com.quaralia.workarea.R;

public class SyddShowPrivacyAgreementDialog extends FrmBaseDialogFragment implements View.OnClickListener {

    ConstraintLayout clPrivacyAgreement;
    Button ivClosePrivacyAgreement;
    TextView tvPrivacyAgreementName;
    TextView tvPrivacyAgreementContent;
    Button btAgreePrivacyAgreement;
    private boolean isAgree = false;// 是否同意政策
    /**
     * The constructors set url and title; secondUrl keeps its bundled asset default unless a
     * non-empty value is passed.
     */
    protected String url = "";
    public String secondUrl = "file:///android_asset/service_privacy_refuse.html";
    protected String title = "";
    /**
     * changeDataState writes "1" under this config key on agreement and "0" on refusal.
     */
    public static final String key_PrivacyAgree = "PrivacyisAgree";

    public interface DismissListener {
        void onDismiss(boolean isAgree);
    }

    public interface DialogPrivacyListener {
        void dialogPrivacy(String url, String secondUrl);

        void noNeedDialogPrivacy();
    }

    private ShowPrivacyAgreementDialog.DismissListener dismissListener;

    // 取消键按下的退出方式
    boolean isFirstRefuse = true;

    public void setDismissListener(ShowPrivacyAgreementDialog.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The framework uses this public no-argument constructor when it recreates the fragment, and
     * the fields then keep their defaults.
     */
    public SyddShowPrivacyAgreementDialog() {
    }

    public SyddShowPrivacyAgreementDialog(String url, String title) {
        // Passing an empty secondUrl makes the three-argument constructor keep the default asset
        // page.
        this(url, "", title);
    }

    public SyddShowPrivacyAgreementDialog(String url, String secondUrl, String title) {
        this.url = url;
        if (!TextUtils.isEmpty(secondUrl)) {
            this.secondUrl = secondUrl;
        }
        this.title = title;
    }

    @Override
    public void initParams() {
        layoutId = R.layout.wpl_layout_agreement2;
        // The width is 80% of the screen width in pixels; a 1080-pixel-wide screen gives 864.
        width = EpointUtil.getApplication().getResources().getDisplayMetrics().widthPixels * 0.80f;
    }

    @Override
    public void initView(View mView) {
        clPrivacyAgreement = mView.findViewById(R.id.cl_privacy_agreement);
        ivClosePrivacyAgreement = mView.findViewById(R.id.tv_close_privacy_agreement);
        tvPrivacyAgreementName = mView.findViewById(R.id.tv_privacy_agreement);
        tvPrivacyAgreementContent = mView.findViewById(R.id.tv_privacy_agreement_content);
        btAgreePrivacyAgreement = mView.findViewById(R.id.bt_agree_privacy_agreement);
        ivClosePrivacyAgreement.setOnClickListener(this);
        btAgreePrivacyAgreement.setOnClickListener(this);
        initPrivacyAgreement();
        tvPrivacyAgreementName.setText(title);
    }

    public void show(FragmentManager manager) {
        super.show(manager, "privacy_dialog");
    }


    public void initPrivacyAgreement() {
        String str = getString(R.string.init_privacy);

        SpannableString ss = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击事件后，跳转服务协议详情页
                Intent intent = new Intent(EpointUtil.getApplication(), SyddPrivacyActivity.class);
                intent.putExtra("type", "0");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The theme's link color is kept, but the underline that ClickableSpan draws by
                // default is removed.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The span bounds are counted back from the end of the init_privacy string and cover 4
        // characters; for a 100-character string that is indices 58 to 61. Any edit of that string
        // must keep the same tail layout for the link to sit on the right words.
        ss.setSpan(clickableSpan, str.length() - 42, str.length() - 38, 0);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击事件后，跳转隐私协议详情页
                Intent intent = new Intent(EpointUtil.getApplication(), SyddPrivacyActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        // The privacy link uses the same scheme, from length-35 to length-31: 4 characters
        // starting 7 characters after the first link.
        ss.setSpan(clickableSpan2, str.length() - 35, str.length() - 31, 0);

        // 使文本可点击
        tvPrivacyAgreementContent.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置文本
        tvPrivacyAgreementContent.setText(ss);

        allowClick();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Saving and notifying only happen when a listener was set, so a dialog shown without one
        // leaves the stored consent unchanged.
        if (dismissListener != null) {
            // The choice is saved before the listener runs, because the listener passed by
            // PrivacyAgreementUtils exits the process on refusal.
            changeDataState(isAgree);
            dismissListener.onDismiss(isAgree);
        }
    }

    public void allowClick() {
        // This makes the agree button clickable and gives it its background and agree label as
        // soon as the dialog is built.
        btAgreePrivacyAgreement.setClickable(true);
        btAgreePrivacyAgreement.setBackgroundResource(R.drawable.wpl_bt_agree_grey_blue);
        btAgreePrivacyAgreement.setText(R.string.wpl_privacy_agree);
    }

    @Override
    public void onClick(View v) {
        if (v == ivClosePrivacyAgreement) {//不同意隐私协议之后的对话框提示
            // The first tap on close only swaps both button labels to the exit prompt, and the
            // dialog stays open.
            if (isFirstRefuse) {
                isFirstRefuse = false;
                ivClosePrivacyAgreement.setText(EpointUtil.getApplication().getString(R.string.open_bt_privacy_no_agreement_exit));
                btAgreePrivacyAgreement.setText(EpointUtil.getApplication().getString(R.string.open_bt_privacy_no_agreement_1));
            } else {
                // The second tap is the real refusal, and onDismiss then reports false.
                isAgree = false;
                this.dismiss();
            }
        } else if (v == btAgreePrivacyAgreement) {//同意隐私协议之后的对话框提示
            isAgree = true;
            this.dismiss();
        }
    }

    // 改变用户隐私政策更改状态
    public static void changeDataState(boolean isAgree) {
        LocalKVUtil localKVUtil = LocalKVUtil.INSTANCE;
        if (isAgree) {
            localKVUtil.setConfigValue(key_PrivacyAgree, "1");
            // The agreed path is the two config values joined with no separator.
            String agreePath = localKVUtil.getConfigValue("service_privacy_url") + localKVUtil.getConfigValue("service_privacy_refuse_url");
            localKVUtil.setConfigValue("key_privacy_agree_path", agreePath);
        } else {
            localKVUtil.setConfigValue(key_PrivacyAgree, "0");
            // A refusal also clears the agreed path, not only the flag.
            localKVUtil.setConfigValue("key_privacy_agree_path", "");
        }
    }
}
