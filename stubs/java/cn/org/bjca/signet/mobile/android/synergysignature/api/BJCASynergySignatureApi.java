// Stand-in for the BJCA synergy signature SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.signet.mobile.android.synergysignature.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.signet.mobile.android.synergysignature.callback.DispatchResultCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The cloud-key signing platform is not to be had here: a dispatch asks the user to sign the params by hand on a
 * pad titled with the method, and answers, on the main thread, {"status":"0","method","appId","serverUrl",
 * "digest" (SHA-256 of the params),"signature" (the drawing, PNG Base64)}; {"status":"1",...} when the user
 * cancels or draws nothing.
 */
public final class BJCASynergySignatureApi {
    private BJCASynergySignatureApi() {
    }

    public static void signetDispatch(Context context, String serverUrl, String appId, String method, String param,
                                      DispatchResultCallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean[] answered = {false};
            SignatureAPI.SignaturePad.inDialog(context, method, Color.BLACK, pad -> {
                        answered[0] = true;
                        answer(callback, serverUrl, appId, method, param, pad.toBitmap());
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(dialog -> {
                        if (!answered[0]) {
                            answer(callback, serverUrl, appId, method, param, null);
                        }
                    })
                    .show();
        });
    }

    private static void answer(DispatchResultCallBack callback, String serverUrl, String appId, String method,
                               String param, Bitmap drawing) {
        try {
            JSONObject result = new JSONObject()
                    .put("status", drawing == null ? "1" : "0")
                    .put("method", method == null ? "" : method)
                    .put("appId", appId == null ? "" : appId)
                    .put("serverUrl", serverUrl == null ? "" : serverUrl);
            if (drawing != null) {
                result.put("digest", SignatureAPI.sha256((param == null ? "" : param).getBytes(StandardCharsets.UTF_8)))
                        .put("signature", SignatureAPI.png64(drawing));
            }
            if (callback != null) {
                callback.onResult(result.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
