// Stand-in for the Huawei HMS push kit (not served by any registry): only the members this app calls.
package com.huawei.hms.push;

/** A data message: its payload is the string the sender put in it. */
public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
