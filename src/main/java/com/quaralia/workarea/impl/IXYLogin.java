/*
 * Declares the login screen's view, presenter and model contracts. The view receives callbacks for
 * login success, SMS success, a failure message and a next step. The presenter exposes the actions
 * the screen triggers. The model issues the matching requests, each reporting back through a
 * SimpleCallBack of JsonObject.
 */
package com.quaralia.workarea.impl;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.ui.baseactivity.control.IBasePresenter;
import com.quaralia.ui.baseactivity.control.IBaseView;
import com.google.gson.JsonObject;

public interface IXYLogin {

    interface IView extends IBaseView {
        void onLoginSuccess();

        void onSmsSuccess();

        void onLoginFail(String message);

        void onLoginNext();
    }

    interface IPresenter extends IBasePresenter {
        void startLogin(String account, String password, String loadType, String userType);

        void onDestroy();

        void getIdentityList();

        void sendMemMessageCode(String mobile,  String userType);

        void getProtocolUrl();

        /**
         * getPrivacyUrl is the only presenter method that returns a value instead of void, so it
         * must build its URL without waiting on a callback.
         */
        String getPrivacyUrl(String title);

        void getOuList(String ouGuid);

        void getWechatInfo(String code);

    }

    interface IModel {

        void requestToken(String account, String password, String loadType, String userType, SimpleCallBack<JsonObject> callBack);

        /**
         * Takes an SMS type that the matching presenter method does not.
         */
        void sendMemMessageCode(String mobile,  String userType, String smsType, SimpleCallBack<JsonObject> callBack);

        void getProtocolUrl(SimpleCallBack<JsonObject> callBack);

        void getIdentityList(SimpleCallBack<JsonObject> callBack);

        void getOuList(String ouGuid,SimpleCallBack<JsonObject> callBack);

        /**
         * IPresenter has no method of this name, so nothing in these contracts maps a screen
         * action onto it.
         */
        void getisskipcheckidentity(SimpleCallBack<JsonObject> callBack);

        void getWechatInfo(String code,SimpleCallBack<JsonObject> callBack);

    }
}
