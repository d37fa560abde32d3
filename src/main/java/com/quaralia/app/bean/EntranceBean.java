/*
 * Stores the guid and the three raw entrance targets of an item and answers the Entrance queries
 * from them.
 */
package com.quaralia.app.bean;

import android.text.TextUtils;

/**
 * The entrance fields the platform sends with apps, banners and card buttons.
 */
public class EntranceBean implements Entrance {
    protected String guid;
    protected String h5;
    protected String eph5;
    protected String android;

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so either one reports no entrance
     * of that kind.
     */
    @Override public boolean hasH5Entrance() { return !TextUtils.isEmpty(h5); }
    @Override public String getH5Entrance() { return h5; }
    @Override public boolean hasEPH5Entrance() { return !TextUtils.isEmpty(eph5); }
    @Override public String getEPH5Entrance() { return eph5; }
    @Override public boolean hasAndroidEntrance() { return !TextUtils.isEmpty(android); }
    @Override public String getAndroidEntrance() { return android; }
    @Override public String getGuid() { return guid; }
}
