/*
 * Receives WeChat's callback intents. onCreate and onNewIntent pass each intent to an IWXAPI,
 * which calls onReq or onResp. The activity finishes on every path, including intents that WeChat
 * does not recognise, so it shows no UI of its own. Only a successful auth response posts an
 * event, carrying the auth code under "code".
 */
package com.quaralia.workarea.xycst.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.workarea.utils.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Where the WeChat app delivers its answers (the SDK's fixed {app id}.wxapi.WXEntryActivity): a
 * granted login posts its auth code as MessageEvent 9998.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Subscribers on the default EventBus match the login result on this event type.
     */
    public static final int TYPE_WECHAT_LOGIN = 9998;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.WX_OPEN_ID, false);
        // handleIntent returns false for intents the SDK does not recognise; the activity then
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent the activity received.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied logins, and responses that are not auth responses, post nothing, so
        // subscribers get no failure event.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            MessageEvent event = new MessageEvent(TYPE_WECHAT_LOGIN);
            event.data = new HashMap<>();
            event.data.put("code", ((SendAuth.Resp) resp).code);
            // Posted on the default bus; the activity finishes right after, whether or not anyone
            // is subscribed.
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
