package com.quaralia.core.application;

import com.quaralia.core.util.EpointUtil;

public class AppUtil {
    /**
     * The running application, which is a {@link FrmApplication}.
     */
    public static FrmApplication getApplication() {
        return (FrmApplication) EpointUtil.getApplication();
    }
}
