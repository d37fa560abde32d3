/*
 * Handles Huawei push callbacks. Each incoming data message becomes a MessageEvent posted on the
 * default EventBus, and the raw payload is also handed to the rongy plugin. Each new token is
 * saved in the config store with the ";huawei" suffix and announced when it changes, and the bare
 * token is forwarded to the ccim and rongy plugins.
 */
package com.quaralia.epointpush.service;

import android.text.TextUtils;
import android.util.Pair;

import com.quaralia.core.db.FrmDbUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.epointpush.util.CCIMUtil;
import com.quaralia.epointpush.util.Constants;
import com.quaralia.epointpush.util.PenetrateParser;
import com.quaralia.epointpush.util.RongyUtil;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class HuaWeiService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        MessageEvent messageEvent = new MessageEvent(Constants.TYPE_MESSAGE_TRANSPARENT);
        // PenetrateParser.parse never returns null; on bad data it yields send type 3 and an empty
        // map, so an event is posted for every message.
        Pair<Integer, HashMap<String, String>> parsed = PenetrateParser.parse(message.getData());
        // Capacity is the parsed entry count plus one slot for the added send_type entry.
        HashMap<String, Object> result = new HashMap<>(parsed.second.size() + 1);
        result.putAll(parsed.second);
        result.put("send_type", parsed.first);
        messageEvent.data = result;
        EventBus.getDefault().post(messageEvent);

        // The raw payload reaches the rongy plugin, as notification type "3", only when it is
        // non-empty.
        if (message != null && !TextUtils.isEmpty(message.getData())) {
            RongyUtil.dealNotification(this, "3", message.getData());
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (!TextUtils.isEmpty(token)) {
            String tokenStr = FrmDbUtil.getConfigValue(Constants.EPOINT_PUSH_TOKEN);
            if (TextUtils.isEmpty(tokenStr)) {
                FrmDbUtil.setConfigValue(Constants.EPOINT_PUSH_TOKEN, token + Constants.OS_HUAWEI);
                MessageEvent messageEvent = new MessageEvent(Constants.TYPE_MESSAGE_TOKEN_GET);
                EventBus.getDefault().post(messageEvent);
            } else if (!tokenStr.startsWith(token)) {
                FrmDbUtil.setConfigValue(Constants.EPOINT_PUSH_TOKEN, token + Constants.OS_HUAWEI);
                MessageEvent messageEvent = new MessageEvent(Constants.TYPE_MESSAGE_TOKEN_GET);
                EventBus.getDefault().post(messageEvent);
            }
            //有依赖到ccim和rongy 提供，则base直接调用
            CCIMUtil.setPushToken(this, token);
            RongyUtil.setPushToken(this, token);
        }
    }
}
