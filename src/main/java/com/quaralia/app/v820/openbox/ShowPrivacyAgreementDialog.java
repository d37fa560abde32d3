package com.quaralia.app.v820.openbox;

import android.text.TextUtils;

import com.quaralia.core.util.LocalKVUtil;

/**
 * Decides at start whether the privacy agreement has to be shown.
 */
public class ShowPrivacyAgreementDialog {
    private static final String LOCAL_PRIVACY_PATH = "file:///android_asset/service_privacy.html";

    public interface DialogPrivacyListener {
        void dialogPrivacy(String url, String secondUrl);

        void noNeedDialogPrivacy();
    }

    public interface DismissListener {
        void onDismiss(boolean isAgree);
    }

    /**
     * No dialog when the user agreed to the agreement now configured (the urls stored with the consent);
     * otherwise the dialog, with the configured agreement url or the one that ships with the app.
     */
    public static void judgePrivacyDialog(DialogPrivacyListener listener) {
        LocalKVUtil kv = LocalKVUtil.INSTANCE;
        String url = kv.getConfigValue("service_privacy_url");
        String secondUrl = kv.getConfigValue("service_privacy_refuse_url");
        if ("1".equals(kv.getConfigValue("PrivacyisAgree")) && (url + secondUrl).equals(kv.getConfigValue("key_privacy_agree_path"))) {
            listener.noNeedDialogPrivacy();
        } else {
            listener.dialogPrivacy(TextUtils.isEmpty(url) ? LOCAL_PRIVACY_PATH : url, secondUrl);
        }
    }
}
