package com.quaralia.ejs.view.cardview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.widget.card.CardView;
import com.quaralia.workplatform.util.WplOpenUtil;

/**
 * A card showing a web page (or an EP H5 applet) in its content, heightPx high.
 */
public class WebCardView extends CardView {
    protected final FrameLayout webContainer;
    private FragmentManager fragmentManager;
    private String pageUrl;
    private boolean applet;

    public WebCardView(Context context) {
        super(context);
        webContainer = new FrameLayout(context);
        webContainer.setId(View.generateViewId());
        getContentView().addView(webContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addEJSContent(FragmentManager fragmentManager, EJSBean ejsBean, int heightPx) {
        addContent(fragmentManager, ejsBean.pageUrl, false, heightPx);
    }

    public void addEpth5EJSContent(FragmentManager fragmentManager, EJSBean ejsBean, int heightPx) {
        addContent(fragmentManager, ejsBean.pageUrl, true, heightPx);
    }

    /**
     * Loads the page again; false when there is no page yet.
     */
    public boolean refreshData() {
        if (fragmentManager == null) {
            return false;
        }
        fragmentManager.beginTransaction().replace(webContainer.getId(), newFragment()).commit();
        return true;
    }

    protected void setWebHeight(int heightPx) {
        webContainer.getLayoutParams().height = heightPx;
        webContainer.requestLayout();
    }

    private Fragment newFragment() {
        return applet ? WplOpenUtil.INSTANCE.getAppletFragment(pageUrl, "") : WplOpenUtil.INSTANCE.getH5Fragment(pageUrl, "");
    }

    private void addContent(FragmentManager fragmentManager, String pageUrl, boolean applet, int heightPx) {
        this.fragmentManager = fragmentManager;
        this.pageUrl = pageUrl;
        this.applet = applet;
        setWebHeight(heightPx);
        fragmentManager.beginTransaction().add(webContainer.getId(), newFragment()).commit();
    }
}
