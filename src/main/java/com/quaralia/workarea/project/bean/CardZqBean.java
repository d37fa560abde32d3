/*
 * Card data holding a page link, an image and a title; getWeburl returns pageurl and getPictureurl
 * returns imgurl.
 */
package com.quaralia.workarea.project.bean;

public class CardZqBean {

    private String pageurl;
    private String imgurl;
    private String title;

    public String getWeburl() {
        return pageurl;
    }

    public String getPictureurl() {
        return imgurl;
    }

    public String getTitle() {
        return title;
    }

}
