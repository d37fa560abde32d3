package com.quaralia.app.bean;

import java.util.List;

/**
 * A group of portals (desktops) of a tab.
 */
public class PortalBean {
    public String portalname;
    public List<PortalChildrenBean> children;
}
