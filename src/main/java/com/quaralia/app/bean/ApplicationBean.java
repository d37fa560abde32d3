package com.quaralia.app.bean;

import java.util.Map;

/**
 * An app of a card or of the quick-start list.
 */
public class ApplicationBean extends EntranceBean {
    private String applicationname;
    private String iconurl;
    private Map<String, String> params;

    public String getApplicationname() { return applicationname; }
    public String getIconurl() { return iconurl; }
    public String getH5() { return h5; }
    public Map<String, String> getParams() { return params; }
}
