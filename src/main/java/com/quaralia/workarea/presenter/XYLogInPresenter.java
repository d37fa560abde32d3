/*
 * Drives a login screen. Account or SMS logins are checked locally, then a token is requested
 * through the model and stored by the login helper; only after both steps succeed does getOuList
 * report success. WeChat logins go through getWechatInfo, which either stores the bound user's
 * token or opens a binding page. Protocol links are fetched separately into two fields by
 * prefixing a configured base URL. Callbacks check view for null before using it, while control
 * supplies toasts, the loading state and the activity.
 */
package com.quaralia.workarea.presenter;

import android.text.TextUtils;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.IPageControl;
import com.quaralia.workarea.R;
import com.quaralia.workarea.impl.IXYLogin;
import com.quaralia.workarea.model.XYLogInModel;
import com.quaralia.workarea.restapi.XYApiCall;
import com.quaralia.workplatform.helper.WplLoginHelper;
import com.quaralia.workplatform.util.WplOpenUtil;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class XYLogInPresenter implements IXYLogin.IPresenter {
    IPageControl control;
    IXYLogin.IView view;
    XYLogInModel xyLogInModel;
    /**
     * Set only in getProtocolUrl's success callback; each stays an empty string if the request
     * fails or its key is absent.
     */
    String privacyprotocol = "";
    String userprotocol = "";

    public XYLogInPresenter(IPageControl control, IXYLogin.IView view) {
        this.control = control;
        this.view = view;
        // The model is built from the same page control the presenter uses.
        xyLogInModel = new XYLogInModel(control);
    }

    @Override
    public void start() {

    }

    @Override
    public void startLogin(String userName, String pwd, String loginWay, String type) {
        // The user name is checked before the password. A loginWay of "0" picks account wording,
        // and any other value, null included, picks phone or code wording. For example, loginWay
        // "1" with an empty pwd toasts the verification-code hint and sends no request.
        if (TextUtils.isEmpty(userName)) {
            if (TextUtils.equals(loginWay, "0")) {
                control.toast(control.getActivity().getString(R.string.xy_login_hint_input));
            } else {
                control.toast(control.getActivity().getString(R.string.xy_login_hint_input_phone));
            }
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            if (TextUtils.equals(loginWay, "0")) {
                control.toast(control.getActivity().getString(R.string.xy_login_hint_pwd));
            } else {
                control.toast(control.getActivity().getString(R.string.xy_login_hint_yzm));
            }
            return;
        }
        control.showLoading();
        // Two async steps run in a chain: request the token, then save it. getOuList(type) runs
        // only when both succeed, and a failure at either step passes errorInfo to the view.
        xyLogInModel.requestToken(userName, pwd, loginWay, type, new SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // The whole token response is serialized to a string and handed to the helper.
                WplLoginHelper.INSTANCE.savaToke(jsonObject.toString(), new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        getOuList(type);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorInfo, JsonObject errData) {
                        if (view != null) {
                            view.onLoginFail(errorInfo);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorInfo, JsonObject errData) {
                if (view != null) {
                    view.onLoginFail(errorInfo);
                }
            }
        });

    }


    @Override
    public void getProtocolUrl() {
        xyLogInModel.getProtocolUrl(new SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Each key is checked on its own, so one URL can be set without the other. For
                // example, a configured ejs_protocol_url of "base/" and a privacyprotocol of
                // "p.html" give "base/p.html".
                if (jsonObject != null && jsonObject.has("privacyprotocol")) {
                    privacyprotocol = LocalKVUtil.INSTANCE.getConfigValue("ejs_protocol_url") + jsonObject.get("privacyprotocol").getAsString();
                }
                if (jsonObject != null && jsonObject.has("userprotocol")) {
                    userprotocol = LocalKVUtil.INSTANCE.getConfigValue("ejs_protocol_url") + jsonObject.get("userprotocol").getAsString();
                }
            }

            // Failure is ignored, and both fields keep whatever values they had before.
            @Override
            public void onFailure(int errorCode, String errorInfo, JsonObject errData) {

            }
        });


    }

    @Override
    public void onDestroy() {
        // control.onDestroy is forwarded only when control is non-null.
        if (control != null) {
            control.onDestroy();
        }
    }

    @Override
    public String getPrivacyUrl(String type) {
        // A type of "0" returns service_url. Any other type, null included, returns privacy_url.
        if (TextUtils.equals("0", type)) {
            return LocalKVUtil.INSTANCE.getConfigValue("service_url");
        }
        return LocalKVUtil.INSTANCE.getConfigValue("privacy_url");
    }

    @Override
    public void sendMemMessageCode(String phone, String userType) {
        // Only the phone is checked. userType is passed on as given, and the code type is always
        // "02".
        if (TextUtils.isEmpty(phone)) {
            control.toast(control.getActivity().getString(R.string.xy_login_hint_input_phone));
            return;
        }
        // On success only the view is notified. On failure the server's errorInfo is shown as a
        // toast.
        xyLogInModel.sendMemMessageCode(phone, userType, "02", new SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (view != null) {
                    view.onSmsSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorInfo, JsonObject errData) {
                if (control != null) {
                    control.toast(errorInfo);
                }
            }
        });


    }


    @Override
    public void getIdentityList() {
        // The success callback does nothing, so only a failure gives the user feedback.
        xyLogInModel.getIdentityList(new SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {

            }

            @Override
            public void onFailure(int errorCode, String errorInfo, JsonObject errData) {
                if (control != null) {
                    control.toast(errorInfo);
                }
            }
        });

    }

    @Override
    public void getWechatInfo(String code) {
        xyLogInModel.getWechatInfo(code, new SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                //已绑定则保存token，未绑定则打开绑定页面
                if (jsonObject.get("isbindrelation").getAsBoolean()) {
                    // userjson is used only when it is present and is a JSON object. Otherwise the
                    // generic WeChat failure message is shown.
                    JsonObject userJson = jsonObject.has("userjson") && jsonObject.get("userjson").isJsonObject() ? jsonObject.getAsJsonObject("userjson") : null;
                    if (userJson != null) {
                        WplLoginHelper.INSTANCE.savaToke(userJson.toString(), new SimpleCallBack<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject jsonObject) {
                                // A bound WeChat login always continues with type "P".
                                getOuList("P");
                            }

                            @Override
                            public void onFailure(int errorCode, String errorInfo, JsonObject errData) {
                                if (view != null) {
                                    view.onLoginFail(errorInfo);
                                }
                            }
                        });
                    } else {
                        if (view != null && control != null) {
                            view.onLoginFail(control.getActivity().getString(R.string.xy_login_fail_weixin));
                        }
                    }
                } else {
                    // For an unbound account, openid and unionid are appended unencoded to the
                    // configured bind URL. For example, "a" and "b" give
                    // base?openid=a&unionid=b&pageStyle=-1. The view then gets onLoginNext, not
                    // onLoginSuccess.
                    String openid = jsonObject.get("openid").getAsString();
                    String unionid = jsonObject.get("unionid").getAsString();
                    String bindUrl = LocalKVUtil.INSTANCE.getConfigValue("ejs_weixinbind_url") + "?openid=" + openid +
                            "&unionid=" + unionid + "&pageStyle=-1";
                    // The cast requires the page's activity to be a FrmBaseActivity; any other
                    // activity type throws ClassCastException.
                    WplOpenUtil.INSTANCE.openUrl((FrmBaseActivity) control.getActivity(), bindUrl);
                    if (view != null) {
                        view.onLoginNext();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorInfo, JsonObject errData) {
                if (view != null) {
                    view.onLoginFail(errorInfo);
                }
            }
        });
    }

    /**
     * Sends the request and does not wait for it: both callbacks are empty, so its outcome never
     * reaches the user. Automatic token refresh is turned off for this call.
     */
    public void userInfoIntoDb() {
        Call<ResponseBody> call = XYApiCall.userInfoIntoDb();
        new SimpleRequest(call, new SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {

            }

            @Override
            public void onFailure(int errorCode, String errorInfo, JsonObject errData) {

            }
        }).setAutoRefreshToken(false).call();
    }

    @Override
    public void getOuList(String type) {
        // type is not used here. onLoginSuccess is called right after userInfoIntoDb is sent,
        // without waiting for that request to finish.
        userInfoIntoDb();
        if (view != null) {
            view.onLoginSuccess();
        }

    }

}
