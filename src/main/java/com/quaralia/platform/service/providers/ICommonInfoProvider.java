package com.quaralia.platform.service.providers;

import com.quaralia.platform.service.providers.base.IProvider;

import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.core.util.common.StringUtil;
import com.quaralia.core.util.security.SecurityParam;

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

    /**
     * The platform's request security type (start parameter "security-type").
     */
    default String getSecurityType() {
        return LocalKVUtil.INSTANCE.getConfigValue("security-type");
    }

    /**
     * How request params are encrypted: the security type and its key material, start parameters
     * "security-key" (AES key or SM2 public key) and "security-iv" (AES iv).
     */
    default SecurityParam getSecurityParam() {
        return new SecurityParam(StringUtil.parse2int(getSecurityType(), 0), new String[]{
                LocalKVUtil.INSTANCE.getConfigValue("security-key"), LocalKVUtil.INSTANCE.getConfigValue("security-iv")});
    }

    /**
     * The platform's type (start parameter "platform-type").
     */
    default String getPlatformType() {
        return LocalKVUtil.INSTANCE.getConfigValue("platform-type");
    }

    /**
     * Whether the plugin module [pluginName] is in this app.
     */
    default boolean pluginEnable(String pluginName) {
        return CommonInfo.getInstance().pluginEnable(pluginName);
    }

    /**
     * How pages are authorised ("cookie" puts the token in cookies; start parameter "oauth-mobile-authorize").
     */
    default String getOauthMobileAuthorize() {
        return LocalKVUtil.INSTANCE.getConfigValue("oauth-mobile-authorize");
    }
}
