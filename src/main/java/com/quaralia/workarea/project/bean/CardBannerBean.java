/*
 * Banner data whose getWeburl returns the url field and whose getPictureurl returns the img field.
 */
package com.quaralia.workarea.project.bean;

public class CardBannerBean {
    private String url;

    public String getWeburl() {
        return url;
    }

    private String img;

    public String getPictureurl() {
        return img;
    }
}
