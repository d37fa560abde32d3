// Stand-in for the BJCA synergy signature SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.signet.mobile.android.synergysignature.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.mobile.android.synergysignature.callback.DispatchResultCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud-key signing platform is not to be had here: every dispatch is answered, on the main
 * thread, with a JSON result saying so ({"status":"unavailable","method":...,"message":...}).
 */
public final class BJCASynergySignatureApi {
    private BJCASynergySignatureApi() {
    }

    public static void signetDispatch(Context context, String serverUrl, String appId, String method, String param,
                                      DispatchResultCallBack callback) {
        String result;
        try {
            result = new JSONObject()
                    .put("status", "unavailable")
                    .put("method", method == null ? "" : method)
                    .put("message", "no synergy signature service in this build")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    }
}
