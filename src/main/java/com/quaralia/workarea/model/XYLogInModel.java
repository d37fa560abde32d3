/*
 * Issues the login screen's server requests. Each method builds a Retrofit Call from XYApiCall
 * with its arguments and wraps it in a SimpleRequest with an anonymous SimpleCallBack. It then
 * turns off automatic token refresh and starts the request with call(). The anonymous callback
 * forwards either the JSON result or the failure code, message and body to the caller's callback,
 * and does nothing when that callback is null. sendMemMessageCode is the only method that reshapes
 * a result: it reads the status block of a failure body and may turn the failure into a success.
 */
package com.quaralia.workarea.model;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.control.IPageControl;
import com.quaralia.workarea.impl.IXYLogin;
import com.quaralia.workarea.restapi.XYApiCall;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class XYLogInModel implements IXYLogin.IModel {
    IPageControl control;
    private final ICommonInfoProvider mCommonInfoProvider;


    public XYLogInModel(IPageControl iPageControl) {
        mCommonInfoProvider = EpointServiceLoader.get(ICommonInfoProvider.class);
        this.control = iPageControl;
    }


    /**
     * Sends account, password, loadType and userType to the login call. The caller's callback gets
     * the parsed JsonObject on success, or the error code, message and body on failure, unchanged.
     */
    @Override
    public void requestToken(String account, String password, String loadType, String userType, com.quaralia.core.net.SimpleCallBack<JsonObject> simpleCallBack) {
        Call<ResponseBody> call = XYApiCall.login(account, password, loadType, userType);
        SimpleRequest request = new SimpleRequest(call, new com.quaralia.core.net.SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A null callback is allowed: the request is still started by call() below, and
                // its result is simply dropped.
                if (simpleCallBack != null) {
                    simpleCallBack.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject data) {
                if (simpleCallBack != null) {
                    simpleCallBack.onFailure(errorCode, message, data);
                }
            }
        });
        // Set before call(), as in every method of this class, so each request starts with
        // automatic token refresh switched off.
        request.setAutoRefreshToken(false);
        request.call();
    }

    /**
     * Takes no arguments and hands the reply over as is, so reading a URL out of the JSON is left
     * to the caller.
     */
    @Override
    public void getProtocolUrl(SimpleCallBack<JsonObject> callBack) {
        Call<ResponseBody> call = XYApiCall.getprotocolurl();
        SimpleRequest request = new SimpleRequest(call, new com.quaralia.core.net.SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callBack != null) {
                    callBack.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, data);
                }
            }
        });
        request.setAutoRefreshToken(false);
        request.call();
    }

    /**
     * Passes smsType through to XYApiCall together with mobile and userType. The success path is
     * the same plain forwarding as the other methods; only the failure path differs.
     */
    @Override
    public void sendMemMessageCode(String mobile,  String userType, String smsType, SimpleCallBack<JsonObject> simpleCallBack) {
        Call<ResponseBody> call = XYApiCall.sendmemmessagecode(mobile, userType,smsType);
        SimpleRequest request = new SimpleRequest(call, new com.quaralia.core.net.SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (simpleCallBack != null) {
                    simpleCallBack.onResponse(data);
                }
            }

            // A failure whose body carries status code 1 is handed to onResponse, so callers see
            // it as a success. Any other code is passed on with the status text instead of the
            // original message. When data is null (no answer), the failure is passed on as it came.
            @Override
            public void onFailure(int errorCode, String message, JsonObject data) {
                if (simpleCallBack != null) {
                    if (data != null) {
                        // 状态码为 1 时仍按成功处理
                        JsonObject status = data.get("status").getAsJsonObject();
                        // A non-null failure body needs a status object with code and text, or the
                        // lookups here throw. Example: {status:{code:1,text:"ok"}} goes to
                        // onResponse with the whole body. {status:{code:2,text:"busy"}} becomes
                        // onFailure(2, "busy", data), and the outer errorCode is dropped.
                        int code = status.get("code").getAsInt();
                        String text = status.get("text").getAsString();
                        if (code == 1) {
                            simpleCallBack.onResponse(data);
                        } else {
                            simpleCallBack.onFailure(code, text, data);
                        }
                    } else {
                        simpleCallBack.onFailure(errorCode, message, null);
                    }
                }
            }
        });
        request.setAutoRefreshToken(false);
        request.call();
    }

    /**
     * Requests the identity list with no arguments and forwards the reply unchanged.
     */
    @Override
    public void getIdentityList(SimpleCallBack<JsonObject> callBack) {
        Call<ResponseBody> call = XYApiCall.getIdentityList();
        SimpleRequest request = new SimpleRequest(call, new com.quaralia.core.net.SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callBack != null) {
                    callBack.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, data);
                }
            }
        });
        request.setAutoRefreshToken(false);
        request.call();
    }

    /**
     * Sends code to XYApiCall.getWechatInfo and forwards the reply unchanged; code is not checked
     * for null or empty here.
     */
    @Override
    public void getWechatInfo(String code,SimpleCallBack<JsonObject> callBack) {
        Call<ResponseBody> call = XYApiCall.getWechatInfo(code);
        SimpleRequest request = new SimpleRequest(call, new com.quaralia.core.net.SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callBack != null) {
                    callBack.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, data);
                }
            }
        });
        request.setAutoRefreshToken(false);
        request.call();
    }

    /**
     * The parameter named securityGuid here fills the interface's ouGuid slot and goes straight to
     * XYApiCall.getOuList.
     */
    @Override
    public void getOuList(String securityGuid,SimpleCallBack<JsonObject> callBack) {
        Call<ResponseBody> call = XYApiCall.getOuList(securityGuid);
        SimpleRequest request = new SimpleRequest(call, new com.quaralia.core.net.SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callBack != null) {
                    callBack.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, data);
                }
            }
        });
        request.setAutoRefreshToken(false);
        request.call();
    }

    /**
     * Takes no arguments and forwards the reply of XYApiCall.getisskipcheckidentity unchanged.
     */
    @Override
    public void getisskipcheckidentity(SimpleCallBack<JsonObject> callBack) {
        Call<ResponseBody> call = XYApiCall.getisskipcheckidentity();
        SimpleRequest request = new SimpleRequest(call, new com.quaralia.core.net.SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callBack != null) {
                    callBack.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, data);
                }
            }
        });
        request.setAutoRefreshToken(false);
        request.call();
    }
}
