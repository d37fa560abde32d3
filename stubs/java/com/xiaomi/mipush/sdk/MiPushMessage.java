// Stand-in for the Xiaomi MiPush SDK (not served by any registry): only the members this app calls.
package com.xiaomi.mipush.sdk;

/** A pass-through message: its content is the string the sender put in it. */
public class MiPushMessage {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
