// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

/** A native component of a page; its host view is made by initComponentHostView on the instance's context. */
public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer<?> parent, String instanceId, boolean isLazy,
                       BasicComponentData<?> basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer<?> parent, boolean isLazy,
                       BasicComponentData<?> basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer<?> parent, int type,
                       BasicComponentData<?> basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer<?> parent, BasicComponentData<?> basicComponentData) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** Makes the host view (once). */
    public void createViewImpl() {
        if (hostView == null) {
            hostView = initComponentHostView(instance.getContext());
        }
    }

    public T getHostView() {
        return hostView;
    }

    /** Data the layout pass hands the component; the base class needs none of it. */
    public void updateExtra(Object extra) {
    }
}
