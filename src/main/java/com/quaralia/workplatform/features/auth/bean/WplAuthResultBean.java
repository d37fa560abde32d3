package com.quaralia.workplatform.features.auth.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An auth-code answer: code 1 with the auth code, 400 while the app is not authorised, 0 on an error
 * (with its message).
 */
public class WplAuthResultBean {
    private int code;
    @SerializedName("authcode")
    private String authCode;
    @SerializedName("errormsg")
    private String errorMsg;

    public WplAuthResultBean(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public WplAuthResultBean(int code, String errorMsg, String authCode) {
        this(code, errorMsg);
        this.authCode = authCode;
    }

    public int getCode() {
        return code;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
