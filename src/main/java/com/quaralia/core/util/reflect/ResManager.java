package com.quaralia.core.util.reflect;

import com.quaralia.core.util.EpointUtil;

/**
 * Resources looked up by name.
 */
public class ResManager {
    /**
     * The id of the string resource [name]; 0 when there is none.
     */
    public static int getStringInt(String name) {
        return EpointUtil.getApplication().getResources().getIdentifier(name, "string", EpointUtil.getApplication().getPackageName());
    }
}
