package com.quaralia.ejs.bean;

/**
 * A web page to show: its url, its page style (-1: no title bar) and a user agent to add.
 */
public class EJSBean {
    public String pageUrl;
    public int pageStyle;
    public String customUserAgent;
}
