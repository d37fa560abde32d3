package com.quaralia.workarea.ybs.utils;

import android.content.Context;

import com.quaralia.core.util.EpointUtil;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.workarea.R;
import com.quaralia.workarea.utils.Constant;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: asks the WeChat app for an auth code. WeChat answers through the app's
 * wxapi.WXEntryActivity, which posts the code as MessageEvent 9998.
 */
public class WechatUtils {
    public static void login() {
        Context context = EpointUtil.getApplication();
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WX_OPEN_ID, true);
        if (!api.isWXAppInstalled()) {
            ToastUtil.toastShort(context.getString(R.string.xy_wechat_install));
            return;
        }
        api.registerApp(Constant.WX_OPEN_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xy_wechat_login";
        api.sendReq(req);
    }
}
