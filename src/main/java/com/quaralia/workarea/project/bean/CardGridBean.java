package com.quaralia.workarea.project.bean;

/**
 * A photo of the photo-grid card and the page it opens.
 */
public class CardGridBean {
    private String pageurl;
    private String imgurl;
    private String title;

    public String getPageurl() { return pageurl; }
    public String getImgurl() { return imgurl; }
    public String getTitle() { return title; }
}
