// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.bridge;

/** A function of the bundle handed to native code: invoke() calls it once, invokeAndKeepAlive() keeps it for more. */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
