package com.quaralia.app.bean;

import com.quaralia.core.util.device.DensityUtil;

/**
 * A portal: its cards are laid out with cardspace (dp) between them and firstcardtop (dp) above the first.
 */
public class PortalChildrenBean {
    public String portalguid;
    public String portalname;
    private int cardspace;
    private int firstcardtop;

    public int getCardSpace() { return DensityUtil.dp2px(cardspace); }
    public int getFirstCardTop() { return DensityUtil.dp2px(firstcardtop); }
}
