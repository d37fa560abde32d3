/*
 * Test screen with one button that fetches the attachment identified by the static resultBean. It
 * reads the Base64 file content from the JSON response and hands it, with resultBean, to
 * CommUtils.initApi. resultBean must be assigned from outside before the button is tapped, because
 * the click handler reads it directly.
 */
package com.quaralia.workarea.project.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.workarea.R;
import com.quaralia.workarea.project.bean.ResultBean;
import com.quaralia.workarea.restapi.XYApiCall;
import com.quaralia.workarea.utils.CommUtils;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class TestActivity extends Activity {
    public static ResultBean resultBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String attachguid1 = resultBean.getAttachguid();

                // Only the request is built here; SimpleRequest.call below sends it and routes the
                // result to the callback.
                Call<ResponseBody> fileByAttachguid = XYApiCall.getFileByAttachguid(attachguid1);

                new SimpleRequest(fileByAttachguid, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // Processing continues only for a non-null object with a "fileB64" member;
                        // any other response, and any failure, is dropped without notice.
                        if (jsonObject != null && jsonObject.has("fileB64")) {
                            String fileB64 = jsonObject.get("fileB64").getAsString();

                            // initApi runs only on API level 26 (Android O) or later; on older
                            // devices the content is fetched but not used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CommUtils.initApi(TestActivity.this, fileB64, resultBean);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int type, String msg, JsonObject ext) {
                    }
                }).setAutoRefreshToken(false).call();


            }
        });
    }
}
