package com.quaralia.app.bean;

/**
 * A card of a portal, as the platform sends it.
 */
public class CardDetailBean {
    private String rowguid;
    private String cardguid;

    public String getRowguid() { return rowguid; }
    public String getCardguid() { return cardguid; }
}
