// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

/** A component that holds others. */
public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    public WXVContainer(WXSDKInstance instance, WXVContainer<?> parent, BasicComponentData<?> basicComponentData) {
        super(instance, parent, basicComponentData);
    }
}
