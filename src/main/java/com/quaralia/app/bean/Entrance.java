package com.quaralia.app.bean;

/**
 * Something that opens a page: an H5 url, an EP H5 (applet) uri or an Android page, tried in that order.
 */
public interface Entrance {
    boolean hasH5Entrance();

    String getH5Entrance();

    boolean hasEPH5Entrance();

    String getEPH5Entrance();

    boolean hasAndroidEntrance();

    String getAndroidEntrance();

    String getGuid();
}
