package com.quaralia.platform.service.providers;

import com.quaralia.platform.service.providers.base.IProvider;

import org.json.JSONObject;

/**
 * The app's common information: platform address, app key, login state and user.
 */
public interface ICommonInfoProvider extends IProvider {
    String getPlatformRestUrl();

    String getAppKey();

    boolean isLogin();

    JSONObject getUserInfo();

    /**
     * Reads the EMP parameters that the start parameters just stored.
     */
    void initEMPParams();
}
