package com.quaralia.core.receiver;

import java.util.Map;

/**
 * An app-wide message posted on EventBus: its type and the data that goes with it.
 */
public class MessageEvent {
    public int type;
    public Map<String, Object> data;

    public MessageEvent(int type) {
        this.type = type;
    }
}
