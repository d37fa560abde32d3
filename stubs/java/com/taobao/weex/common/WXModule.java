// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/** A module the bundle calls into; the engine sets the instance it was built for. */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
