/*
 * Picks a device-vendor push service through DeviceTypeUtil, registers with it and records the
 * resulting token. init must run first, because it stores the context the other methods use.
 * register either reuses saved state or calls registerByPhoneType, which dispatches to one
 * register* method. Each register* gets the vendor token, saves it as "<token>;<vendor>" under the
 * epointPushToken config key and, when the message plugin is enabled, reports it through
 * updateDeviceNum, which sets epointPushStatus. unRegister resets those keys and, unless the call
 * is local, also clears the server-side number and unregisters from the vendor.
 */
package com.quaralia.epointpush;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.application.AppUtil;
import com.quaralia.core.db.FrmDbUtil;
import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.core.util.easythread.AsyncCallback;
import com.quaralia.core.util.task.FrmAsynTask;
import com.quaralia.epointpush.util.CCIMUtil;
import com.quaralia.epointpush.util.DeviceTypeUtil;
import com.quaralia.huawei.HWPush;
import com.quaralia.meizu.MeiZuPush;
import com.quaralia.oppo.IRegisterCallback;
import com.quaralia.oppo.OPPOPush;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.vivo.VivoPush;
import com.quaralia.xiaomi.XiaoMiPush;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 推送管理器，管理手机型号推送.
 */
public class PushManager
{

    /**
     * Only read by registerOppo, which passes it to the OPPOPush initialisation.
     */
    private boolean enableDebug = false;

    /**
     * Created lazily on the first getInsatance call and reused after that.
     */
    private static PushManager instance;

    public static final PushManager getInsatance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Set by init; registerOppo, updateDeviceNum and the alias steps read it, so they depend on
     * init having run.
     */
    private Context context;

    /**
     * Clears any CCIM push token first, then initialises only the vendor client that matches this
     * device. Devices that match none of the checked types get no client here; the OPPO client is
     * initialised later, inside registerOppo. Returns this so calls can be chained.
     */
    public PushManager init(Context context) {
        CCIMUtil.setPushToken(context, "");
        this.context = context;
        if (DeviceTypeUtil.isHuawei()) {
            HWPush.getInsatance().init(context);
        }
        else if (DeviceTypeUtil.isXiaomi()) {
            XiaoMiPush.getInsatance().init(context, context.getString(R.string.epoint_push_xiaomi_appid),
                    context.getString(R.string.epoint_push_xiaomi_appkey));
            // When the ccim plugin is on and the system is MIUI, the IMEI from CCIMUtil is set as
            // the push alias; failures are ignored.
            if (CommonInfo.getInstance().pluginEnable("ccim") && DeviceTypeUtil.isMIUI()) {
                CCIMUtil.getImei(context, new SimpleCallBack<String>()
                {

                    @Override
                    public void onResponse(String data) {
                        MiPushClient.setAlias(context, data, null);
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {

                    }
                });
            }
        }
        else if (DeviceTypeUtil.isMeizu()) {
            MeiZuPush.getInsatance().init(context, context.getString(R.string.epoint_push_meizu_appid),
                    context.getString(R.string.epoint_push_meizu_appkey));
        }
        else if (DeviceTypeUtil.isVivo()) {
            VivoPush.getInsatance().init(context);
        }
        return this;
    }

    /**
     * 是否开启日志的open接口
     *
     * @param enable
     *            true开启 false关闭
     */
    public void enableDebug(boolean enable) {
        enableDebug = enable;
    }

    /**
     * Skips the saved-status check in register and always goes back to the vendor service.
     */
    public void reRegister(SimpleCallBack<JsonObject> callBack) {
        registerByPhoneType(callBack);
    }

    /**
     * A status of "1" means an earlier registration already reached the server. In that case, with
     * the message plugin on and a saved token, the token is sent to the server again; otherwise
     * the callback gets null at once. Any other status goes through full vendor registration.
     */
    public void register(SimpleCallBack<JsonObject> callBack) {
        if (TextUtils.equals("1", FrmDbUtil.getConfigValue("epointPushStatus"))) {
            String oldtoken = FrmDbUtil.getConfigValue("epointPushToken");
            if (CommonInfo.getInstance().pluginEnable("message") && !TextUtils.isEmpty(oldtoken)) {
                updateDeviceNum(oldtoken, callBack);
            }
            else {
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }
            return;
        }
        registerByPhoneType(callBack);
    }

    /**
     * Sends the token through the message plugin's serverOperation route; an empty token is sent
     * as "clean", which is how unRegister clears the server-side number. Success with a token
     * stores status "1" and returns {"token": devicenumber}. Success or failure with an empty
     * token stores "0" and returns null. Failure with a token leaves the status unchanged and
     * forwards the error.
     */
    private void updateDeviceNum(final String devicenumber, SimpleCallBack<JsonObject> callBack) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "updateDeviceNum");
        param.put("devicenumber", TextUtils.isEmpty(devicenumber) ? "clean" : devicenumber);
        PluginRouter.getInstance().route(context, "message.provider.serverOperation", param, new SimpleCallBack<JsonObject>()
        {

            @Override
            public void onResponse(JsonObject data) {
                if (TextUtils.isEmpty(devicenumber)) {
                    FrmDbUtil.setConfigValue("epointPushStatus", "0");
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                }
                else {
                    FrmDbUtil.setConfigValue("epointPushStatus", "1");
                    if (callBack != null) {
                        JsonObject json = new JsonObject();
                        json.addProperty("token", devicenumber);
                        if (callBack != null) {
                            callBack.onResponse(json);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                if (TextUtils.isEmpty(devicenumber)) {
                    FrmDbUtil.setConfigValue("epointPushStatus", "0");
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                }
                else {
                    if (callBack != null) {
                        callBack.onFailure(code, msg, data);
                    }
                }
            }
        });
    }

    /**
     * Uses the same vendor order as init plus an OPPO branch; an unrecognised device gets
     * onFailure with code -1.
     */
    private void registerByPhoneType(SimpleCallBack<JsonObject> callBack) {
        if (DeviceTypeUtil.isHuawei()) {
            registerHuawei(callBack);
        }
        else if (DeviceTypeUtil.isXiaomi()) {
            registerXiaomi(callBack);
        }
        else if (DeviceTypeUtil.isMeizu()) {
            registerMeizu(callBack);
        }
        else if (DeviceTypeUtil.isOppo()) {
            registerOppo(callBack);
        }
        else if (DeviceTypeUtil.isVivo()) {
            registerVivo(callBack);
        }
        else {
            if (callBack != null) {
                callBack.onFailure(-1, "型号不支持", null);
            }
        }
    }

    /**
     * Shared by every register* and unRegister path except OPPO, and created on first use.
     */
    FrmAsynTask task;

    /**
     * turnOnPush runs inside the task; the token is read afterwards in onSuccess.
     */
    private void registerVivo(SimpleCallBack<JsonObject> callBack) {
        if (task == null) {
            task = new FrmAsynTask();
        }
        task.start(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception {
                VivoPush.getInsatance().turnOnPush(null);
                return 0;
            }
        }, new AsyncCallback<Object>()
        {
            @Override
            public void onSuccess(Object result) {
                String mToken = VivoPush.getInsatance().getToken();
                String tempToken = FrmDbUtil.getConfigValue("epointPushToken");
                // The saved value counts as current when it starts with the new token. Example:
                // token "abc" with saved "abc;vivo" gives hasInsert true, so nothing is stored or
                // reported and callBack is not called. Saved "old;vivo" gives false, so "abc;vivo"
                // is saved and reported.
                boolean hasInsert = !TextUtils.isEmpty(mToken) && (TextUtils.isEmpty(tempToken) ? false : tempToken.startsWith(mToken));
                if (!hasInsert && !TextUtils.isEmpty(mToken)) {
                    tempToken = VivoPush.getInsatance().getToken() + ";vivo";
                    FrmDbUtil.setConfigValue("epointPushToken", tempToken);
                    if (CommonInfo.getInstance().pluginEnable("message")) {
                        updateDeviceNum(tempToken, callBack);
                    }
                    else {
                        JsonObject json = new JsonObject();
                        json.addProperty("token", tempToken);
                        if (callBack != null) {
                            callBack.onResponse(json);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {
                if (callBack != null) {
                    callBack.onFailure(-1, error.getMessage(), null);
                }
            }
        });
    }

    /**
     * Registration here goes through the SDK callback rather than FrmAsynTask, and on success the
     * saved token is overwritten with no prefix check.
     */
    private void registerOppo(SimpleCallBack<JsonObject> callBack) {
        String appKey = context.getString(R.string.epoint_push_oppo_appkey);
        String appSecret = context.getString(R.string.epoint_push_oppo_appsecret);
        // An empty key or secret reports a failure with code -1.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            if (callBack != null) {
                callBack.onFailure(-1, "参数不完整", null);
            }
        }
        if (OPPOPush.getInsatance().init(AppUtil.getApplication(), enableDebug)) {
            OPPOPush.getInsatance().register(appKey, appSecret, new IRegisterCallback()
            {

                @Override
                public void onUnRegister(int code) {

                }

                @Override
                public void onSetPushTime(int code, String time) {

                }

                @Override
                public void onRegister(int code, String registerId) {
                    // Code 0 means success; any other code is forwarded to onFailure unchanged.
                    if (code == 0) {
                        String tempToken = registerId + ";oppo";
                        FrmDbUtil.setConfigValue("epointPushToken", tempToken);
                        if (CommonInfo.getInstance().pluginEnable("message")) {
                            updateDeviceNum(tempToken, callBack);
                        }
                        else {
                            JsonObject json = new JsonObject();
                            json.addProperty("token", tempToken);
                            if (callBack != null) {
                                callBack.onResponse(json);
                            }
                        }
                    }
                    else {
                        if (callBack != null) {
                            callBack.onFailure(code, "注册OPPO失败", null);
                        }
                    }
                }

                @Override
                public void onGetPushStatus(int code, int status) {

                }

                @Override
                public void onGetNotificationStatus(int code, int status) {

                }
            });
        }
    }

    /**
     * Follows the same flow as registerVivo: register runs in the task, then the token is saved
     * with a ";meizu" suffix only when it differs from the saved prefix.
     */
    private void registerMeizu(SimpleCallBack<JsonObject> callBack) {
        if (task == null) {
            task = new FrmAsynTask();
        }
        task.start(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception {
                MeiZuPush.getInsatance().register();
                return 0;
            }
        }, new AsyncCallback<Object>()
        {
            @Override
            public void onSuccess(Object result) {
                String mToken = MeiZuPush.getInsatance().getToken();
                String tempToken = FrmDbUtil.getConfigValue("epointPushToken");
                boolean hasInsert = !TextUtils.isEmpty(mToken) && (TextUtils.isEmpty(tempToken) ? false : tempToken.startsWith(mToken));
                if (!hasInsert && !TextUtils.isEmpty(mToken)) {
                    tempToken = MeiZuPush.getInsatance().getToken() + ";meizu";
                    FrmDbUtil.setConfigValue("epointPushToken", tempToken);
                    if (CommonInfo.getInstance().pluginEnable("message")) {
                        updateDeviceNum(tempToken, callBack);
                    }
                    else {
                        JsonObject json = new JsonObject();
                        json.addProperty("token", tempToken);
                        if (callBack != null) {
                            callBack.onResponse(json);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {

                if (callBack != null) {
                    callBack.onFailure(-1, error.getMessage(), null);
                }
            }
        });
    }

    private void registerXiaomi(SimpleCallBack<JsonObject> callBack) {
        if (task == null) {
            task = new FrmAsynTask();
        }
        task.start(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception {
                XiaoMiPush.getInsatance().register();
                return 0;
            }
        }, new AsyncCallback<Object>()
        {
            @Override
            public void onSuccess(Object result) {
                String mToken = XiaoMiPush.getInsatance().getToken();
                String tempCheckToken = FrmDbUtil.getConfigValue("epointCheckToken");
                // epointCheckToken is empty on the first run after install or after unRegister. In
                // that case a second registerXiaomi is scheduled 500 ms later on the main thread
                // while this run carries on. The key is filled just below, so that second run
                // schedules nothing, and at most one retry follows.
                if (TextUtils.isEmpty(tempCheckToken)) {
                    Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>()
                    {
                        @Override
                        public void accept(Long aLong) {
                            registerXiaomi(callBack);
                        }
                    });
                }
                FrmDbUtil.setConfigValue("epointCheckToken", "epointCheckToken");
                String tempToken = FrmDbUtil.getConfigValue("epointPushToken");
                boolean hasInsert = !TextUtils.isEmpty(mToken) && (TextUtils.isEmpty(tempToken) ? false : tempToken.startsWith(mToken));
                if (!hasInsert && !TextUtils.isEmpty(mToken)) {
                    tempToken = XiaoMiPush.getInsatance().getToken() + ";xiaomi";
                    FrmDbUtil.setConfigValue("epointPushToken", tempToken);
                    if (CommonInfo.getInstance().pluginEnable("message")) {
                        updateDeviceNum(tempToken, callBack);
                    }
                    else {
                        JsonObject json = new JsonObject();
                        json.addProperty("token", tempToken);
                        if (callBack != null) {
                            callBack.onResponse(json);
                        }
                    }
                }
                // After every successful task run, whether or not the token changed, the IMEI from
                // CCIMUtil is set as the push alias.
                CCIMUtil.getImei(context, new SimpleCallBack<String>()
                {

                    @Override
                    public void onResponse(String data) {
                        MiPushClient.setAlias(context, data, null);
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {

                    }
                });
            }

            @Override
            public void onFailed(Throwable error) {

                if (callBack != null) {
                    callBack.onFailure(-1, error.getMessage(), null);
                }
            }
        });
    }

    /**
     * Here the task returns the token itself. Unlike the other paths, the token is stored and
     * reported on every run without comparing it to the saved value.
     */
    private void registerHuawei(SimpleCallBack<JsonObject> callBack) {
        if (task == null) {
            task = new FrmAsynTask();
        }
        task.start(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception {
                return HWPush.getInsatance().getToken();
            }
        }, new AsyncCallback<Object>()
        {
            @Override
            public void onSuccess(Object result) {
                String mToken = result.toString();
                String token = mToken + ";" + "huawei";
                String tempToken = FrmDbUtil.getConfigValue("epointPushToken");
                // An empty new token keeps an earlier huawei token. Example: mToken "" with saved
                // "x;huawei" keeps "x;huawei", while mToken "y" gives "y;huawei".
                if (tempToken.endsWith(";huawei") && TextUtils.isEmpty(mToken)) {
                    token = tempToken;
                }
                // CCIMUtil gets the bare token, without the vendor suffix.
                CCIMUtil.setPushToken(context, mToken);
                FrmDbUtil.setConfigValue("epointPushToken", token);
                if (CommonInfo.getInstance().pluginEnable("message")) {
                    updateDeviceNum(token, callBack);
                }
                else {
                    JsonObject json = new JsonObject();
                    json.addProperty("token", token);
                    if (callBack != null) {
                        callBack.onResponse(json);
                    }
                }

            }

            @Override
            public void onFailed(Throwable error) {
                if (callBack != null) {
                    callBack.onFailure(-1, error.getMessage(), null);
                }
            }
        });
    }

    /**
     * Local state is reset first: status "0" and an empty epointCheckToken, so the next
     * registerXiaomi performs its retry again. With isLocal false, the server number is cleared
     * through updateDeviceNum("") when the message plugin is on, and the vendor unregister runs in
     * the shared task with no result callback. callBack only hears from updateDeviceNum.
     */
    public void unRegister(SimpleCallBack<JsonObject> callBack, boolean isLocal) {

        FrmDbUtil.setConfigValue("epointPushStatus", "0");
        FrmDbUtil.setConfigValue("epointCheckToken", "");
        if (!isLocal) {
            if (CommonInfo.getInstance().pluginEnable("message")) {
                updateDeviceNum("", callBack);
            }
            if (task == null) {
                task = new FrmAsynTask();
            }
            task.start(new Callable<Object>()
            {

                @Override
                public Object call() throws Exception {
                    // Uses the same vendor order as init; devices matching no branch, OPPO
                    // included, make no vendor call here.
                    if (DeviceTypeUtil.isHuawei()) {
                        unRegisterHuawei(callBack);
                    }
                    else if (DeviceTypeUtil.isXiaomi()) {
                        unRegisterXiaomi(callBack);
                    }
                    else if (DeviceTypeUtil.isMeizu()) {
                        unRegisterMeizu(callBack);
                    }
                    else if (DeviceTypeUtil.isVivo()) {
                        unRegisterVivo(callBack);
                    }
                    return null;
                }
            }, null);
        }
    }

    private void unRegisterHuawei(SimpleCallBack<JsonObject> callBack) {
        HWPush.getInsatance().deleteToken();
    }

    private void unRegisterXiaomi(SimpleCallBack<JsonObject> callBack) {
        XiaoMiPush.getInsatance().unRegister();
    }

    private void unRegisterMeizu(SimpleCallBack<JsonObject> callBack) {
        MeiZuPush.getInsatance().unRegister();
    }

    private void unRegisterOppo(SimpleCallBack<JsonObject> callBack) {
        OPPOPush.getInsatance().unRegister();
    }

    private void unRegisterVivo(SimpleCallBack<JsonObject> callBack) {
        VivoPush.getInsatance().turnOffPush(null);
    }

}
