// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
