package com.quaralia.app.bean;

/**
 * A banner picture; clicktype "-1" does not open, needlogin "1" asks for a login first ("2": as its card says).
 */
public class BannerBean extends EntranceBean {
    private String title;
    private String imageurl;
    private String clicktype;
    private String needlogin;

    public String getTitle() { return title; }
    public String getImageUrl() { return imageurl; }
    public String getClicktype() { return clicktype; }
    public String getNeedlogin() { return needlogin; }
    public void setNeedlogin(String needlogin) { this.needlogin = needlogin; }
}
