package com.quaralia.pagerouter.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages by route: each route names an activity or fragment class.
 */
public class PageRouter {
    private static final PageRouter sInstance = new PageRouter();
    static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("/activity/loginActivity", "com.quaralia.workarea.acty.XYLogInActivity");
        ROUTES.put("/activity/mainActivity", "com.quaralia.app.view.MainActivity");
        ROUTES.put("/activity/proxyfragment", "com.quaralia.app.view.ProxyFragmentActivity");
        ROUTES.put("/fragment/mainmodule", "com.quaralia.workarea.project.view.XFBMainModuleFragment");
        ROUTES.put("/fragment/mainstatus", "com.quaralia.app.view.MainStatusFragment");
        ROUTES.put("/activity/fileChoose2Activity", "com.quaralia.ec.business.view.ECFileChooseActivity");
    }

    public static PageRouter getsInstance() {
        return sInstance;
    }

    /**
     * @param path a route, or the class name of the page
     */
    public Postcard build(String path) {
        return new Postcard(path);
    }
}
