// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.ui.action;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/** What the bundle declared for one component: here only its attributes. */
public class BasicComponentData<T extends View> {
    private final Map<String, Object> attrs = new LinkedHashMap<>();

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
