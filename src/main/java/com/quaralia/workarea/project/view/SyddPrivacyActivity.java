/*
 * Screen that shows either the service agreement or the privacy clause, chosen by the "type"
 * intent extra. The value "0" picks the service agreement's title and asset file. Any other value,
 * including a missing extra, picks the privacy ones. The chosen asset is read in full and rendered
 * as HTML in a TextView.
 */
package com.quaralia.workarea.project.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workarea.R;
import com.quaralia.workarea.databinding.SyddPrivacyActivityBinding;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SyddPrivacyActivity extends FrmBaseActivity {

    protected SyddPrivacyActivityBinding binding;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SyddPrivacyActivityBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        type = getIntent().getStringExtra("type");
        // This check and the one in readAgreementText use the same rule, so the title always
        // matches the text shown.
        if (TextUtils.equals("0", type)) {
            pageControl.setTitle(getString(R.string.service_title));
        } else {
            pageControl.setTitle(getString(R.string.privacy_title));
        }
        // Html.fromHtml renders only the tags TextView supports, so other markup in the asset is
        // dropped or shown plainly.
        binding.tvContent.setText(Html.fromHtml(readAgreementText(pageControl.getContext(), type )));
    }

    // 读取协议文本；无法解析为 JSON 时返回原文
    private static String readAgreementText(Context ctx, String type) {
        // The text stays empty when the asset cannot be opened or read, and the screen then shows
        // nothing.
        String ret = "";
        AssetManager assetMg = ctx.getResources().getAssets();
        try {
            InputStream ins = null;
            if (TextUtils.equals("0", type)) {
                ins = assetMg.open("service_agreement_text.html");
            } else {
                ins = assetMg.open("privacy_clause_text.html");
            }
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();
            // The bytes are decoded with the platform default charset, which on Android is UTF-8.
            ret = new String(buffer);
            ret = new JSONObject(ret).toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
