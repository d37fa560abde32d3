// Stand-in for the Huawei HMS push kit (not served by any registry): only the members this app calls.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's push service. Nothing pushes here: a run delivers a message by starting the service
 * with an EXTRA_MESSAGE_DATA string (or a new token with EXTRA_TOKEN), or calls the methods itself.
 */
public class HmsMessageService extends Service {
    public static final String EXTRA_MESSAGE_DATA = "hms_message_data";
    public static final String EXTRA_TOKEN = "hms_token";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_MESSAGE_DATA)) {
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_MESSAGE_DATA)));
        }
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
