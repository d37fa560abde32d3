package com.quaralia.ejs.epth5.bean;

/**
 * An EP H5 (applet) uri, "h5://{appid}/{path}?{query}".
 */
public class Epth5UriBean {
    private final String appid;

    private Epth5UriBean(String appid) {
        this.appid = appid;
    }

    /**
     * Null when the uri is not an applet uri.
     */
    public static Epth5UriBean parse(String uri) {
        if (uri == null || !uri.trim().startsWith("h5://")) {
            return null;
        }
        String rest = uri.trim().substring("h5://".length());
        String appid = rest.split("[/?#]", 2)[0];
        return appid.isEmpty() ? null : new Epth5UriBean(appid);
    }

    public String getAppid() {
        return appid;
    }
}
