// Stand-in for the OPPO push module (the vendor SDK and its service can't be had): only the members this app calls.
package com.quaralia.oppo;

public interface IRegisterCallback {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String time);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
