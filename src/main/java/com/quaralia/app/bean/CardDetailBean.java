/*
 * Holds one card as the platform's answer describes it and gives typed access to its raw fields.
 * The is...Card checks pick the card kind from cardtype. The size and margin getters turn the sent
 * dp values into pixels through DensityUtil. The colour and right-button getters fall back to a
 * default when the field is missing. Equality and hashing go by rowguid alone, so lists and sets
 * treat beans with the same rowguid as one card.
 */
package com.quaralia.app.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.quaralia.core.util.device.DensityUtil;

import java.util.List;
import java.util.Objects;

/**
 * A card of a portal, as the platform sends it: its kind (cardtype), header, size (dp), look and
 * content. Two beans are the same card when their rowguid is.
 */
public class CardDetailBean {
    private String rowguid;
    private String cardguid;
    private String cardname;
    private String cardtype;
    private String contenturl;
    private String minih5;
    private List<BannerBean> bannerlist;
    private List<ApplicationBean> applicationlist;
    private String isclickneedlogin;
    private int bannerduring;
    private String lefticon;
    private String lefttitle;
    private String lefttitlecolor;
    private String lefttitlesize;
    private String righticon;
    private String righttitle;
    private String righttitlecolor;
    private String righttitlesize;
    private int defaultheight;
    private int maxheight;
    private int radius;
    private String backgroundcolor;
    private int marginleft;
    private int marginright;
    /**
     * Null when the platform sends none; getRightCornerEntrance keeps that null away from callers.
     */
    private RightCornerEntrance rightcornerentrance;

    /**
     * Where the card's right header button leads.
     */
    public static class RightCornerEntrance extends EntranceBean {
    }

    /**
     * Each check compares a fixed literal with cardtype, so a null or unknown cardtype makes all
     * six checks false and none of them throws.
     */
    public boolean isBannerCard() { return "banner".equals(cardtype); }
    public boolean isApplicationCard() { return "application".equals(cardtype); }
    public boolean isNormalWebCard() { return "web".equals(cardtype); }
    public boolean isFoldableWebCard() { return "foldableweb".equals(cardtype); }
    public boolean isCustomWebCard() { return "customweb".equals(cardtype); }
    public boolean isMiniH5Card() { return "minih5".equals(cardtype); }

    public String getRowguid() { return rowguid; }
    public String getCardguid() { return cardguid; }
    public String getCardname() { return cardname; }
    public String getContenturl() { return contenturl; }
    public String getMinih5() { return minih5; }
    public List<BannerBean> getBannerlist() { return bannerlist; }
    public List<ApplicationBean> getApplicationlist() { return applicationlist; }
    public void setApplicationlist(List<ApplicationBean> applicationlist) { this.applicationlist = applicationlist; }
    public String getIsclickneedlogin() { return isclickneedlogin; }
    public int getBannerduring() { return bannerduring; }
    public String getLefticon() { return lefticon; }
    public String getLefttitle() { return lefttitle; }
    public String getLefttitlecolor() { return lefttitlecolor; }
    public String getLefttitlesize() { return lefttitlesize; }
    public String getRighticon() { return righticon; }
    public String getRighttitle() { return righttitle; }
    public String getRighttitlecolor() { return righttitlecolor; }
    public String getRighttitlesize() { return righttitlesize; }
    /**
     * The size and margin fields hold dp values, and these getters convert them on every call, so
     * the pixel result follows the device density instead of being stored.
     */
    public int getDefaultHeightPxValue() { return DensityUtil.dp2px(defaultheight); }
    public int getMaxHeightPxValue() { return DensityUtil.dp2px(maxheight); }
    public float getRadius() { return DensityUtil.dp2px(radius); }
    public int getMarginLeft() { return DensityUtil.dp2px(marginleft); }
    public int getMarginRight() { return DensityUtil.dp2px(marginright); }

    /**
     * The card colour; white when none or none readable is set.
     */
    public int getBackgroundColor() {
        // An empty or null value goes straight to white without parsing. Otherwise
        // Color.parseColor reads forms such as "#336699" or "#80336699". A string it cannot read,
        // such as "#33669", throws IllegalArgumentException, which is caught below, so the card
        // still gets white.
        try {
            return TextUtils.isEmpty(backgroundcolor) ? Color.WHITE : Color.parseColor(backgroundcolor);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    public RightCornerEntrance getRightCornerEntrance() {
        // Returns a fresh empty entrance instead of null. Its has...Entrance checks are all false,
        // so callers can query it without a null check.
        return rightcornerentrance != null ? rightcornerentrance : new RightCornerEntrance();
    }

    @Override
    public boolean equals(Object o) {
        // Matches by rowguid only, so two beans whose rowguid is null also count as equal.
        return o instanceof CardDetailBean && Objects.equals(rowguid, ((CardDetailBean) o).rowguid);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent for
        // hash-based collections.
        return Objects.hashCode(rowguid);
    }
}
