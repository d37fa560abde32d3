/*
 * Gates progress on privacy consent by asking ShowPrivacyAgreementDialog.judgePrivacyDialog
 * whether the dialog is needed. When it is not needed, the caller's callback gets 1 at once.
 * Otherwise the consent dialog is shown, and the callback gets 1 only if the user agrees. A
 * refusal ends the process with System.exit, so in that case the callback never fires. The dialog
 * can only appear when a FragmentActivity is on top of the activity stack.
 */
package com.quaralia.workarea.project.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.app.v820.openbox.ShowPrivacyAgreementDialog;
import com.quaralia.core.application.AppUtil;
import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.util.EpointUtil;
import com.quaralia.workarea.R;
import com.quaralia.workarea.project.view.SyddShowPrivacyAgreementDialog;
import com.google.gson.JsonObject;

public class PrivacyAgreementUtils {
    public static final String LOCAL_PRIVACY_PATH = "file:///android_asset/service_privacy.html";

    public static void ShowPrivacyAgreementDialog(SimpleCallBack callBack) {
        ShowPrivacyAgreementDialog.judgePrivacyDialog(new ShowPrivacyAgreementDialog.DialogPrivacyListener() {
            @Override
            public void dialogPrivacy(String url, String secondUrl) {
                // The inner callback only forwards success; its failure method does nothing, so a
                // failure never reaches the caller.
                showPrivacy(url, secondUrl, new SimpleCallBack() {
                    @Override
                    public void onResponse(Object o) {
                        callBack.onResponse(1);
                    }

                    @Override
                    public void onFailure(int type, String msg, JsonObject ext) {

                    }
                });
            }

            @Override
            public void noNeedDialogPrivacy() {
                callBack.onResponse(1);
            }
        });
    }

    public static void showPrivacy(String url, String secondUrl, SimpleCallBack back) {
        String title;
        // When the URL equals the bundled local asset page, the first hint string is the title;
        // any other URL, including null, gets the second one.
        if (TextUtils.equals(url, PrivacyAgreementUtils.LOCAL_PRIVACY_PATH)) {
            title = EpointUtil.getApplication().getString(R.string.open_privacy_agreement_hint);
        } else {
            title = EpointUtil.getApplication().getString(R.string.open_privacy_agreement_hint1);
        }
        SyddShowPrivacyAgreementDialog showPrivacyAgreementDialog = new SyddShowPrivacyAgreementDialog(url, secondUrl, title);
        // The dialog is not cancelable, so back presses and outside taps cannot close it without
        // an explicit choice.
        showPrivacyAgreementDialog.setCancelable(false);
        showPrivacyAgreementDialog.setDismissListener(isAgree -> {
            if (isAgree) {
                back.onResponse(1);
            } else {
                // Refusing terminates the whole process with status 0 instead of reporting back to
                // the caller.
                System.exit(0);
            }
        });
        try {
            Activity activity = AppUtil.getApplication().getStackTopActivity();
            // If the top activity is missing or is not a FragmentActivity, nothing is shown and
            // the callback is never called.
            if (activity != null && activity instanceof FragmentActivity) {
                showPrivacyAgreementDialog.show(((FragmentActivity) activity).getSupportFragmentManager());
            }
        } catch (Exception e) {
            // Any exception while showing the dialog is only printed, which also leaves the
            // callback uncalled.
            e.printStackTrace();
        }
    }
}
