/*
 * A card that lays apps out in pages of spanCount columns and maxLineCount rows, with the pages
 * side by side in a pager. Subclasses provide each item's view and the row height. setAppBeans and
 * the setters only change the state, so showGrid must be called afterwards to size the pager and
 * rebuild its pages. refreshData does all of this in one call and keeps the current page where it
 * still exists.
 */
package com.quaralia.app.widget.card.gridcard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.widget.card.CardView;
import com.quaralia.ui.widget.viewpager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A card of apps laid out spanCount a row, maxLineCount rows a page, the pages side by side.
 */
public abstract class AbsGridCardView extends CardView {
    public interface OnClickGridItem {
        void onClick(ApplicationBean bean);
    }

    protected final List<ApplicationBean> appBeans = new ArrayList<>();
    protected int spanCount = 4;
    protected int maxLineCount = 2;
    protected OnClickGridItem onClickGridItem;
    private final ViewPager viewPager;

    public AbsGridCardView(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        // Zero height until showGrid sets it from the row count.
        getContentView().addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * The view of one app, its click already set.
     */
    protected abstract View createItemView(ApplicationBean bean);

    /**
     * The height of one row in dp.
     */
    protected abstract int getItemHeight();

    public void setAppBeans(List<ApplicationBean> beans) {
        appBeans.clear();
        // A null list leaves the grid empty.
        if (beans != null) appBeans.addAll(beans);
    }

    public void setSpanCount(int spanCount) { this.spanCount = spanCount; }
    public void setMaxLineCount(int maxLineCount) { this.maxLineCount = maxLineCount; }
    public void setOnClickGridItem(OnClickGridItem listener) { onClickGridItem = listener; }
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) { viewPager.addOnPageChangeListener(listener); }

    public int getPageCount() {
        int pageSize = spanCount * maxLineCount;
        // Rounds up and returns at least 1: with 4x2 = 8 apps per page, 9 apps need 2 pages and 0
        // apps still count as 1.
        return Math.max(1, (appBeans.size() + pageSize - 1) / pageSize);
    }

    public void setCurrentPage(int page) {
        // Negative pages become page 0.
        viewPager.setCurrentItem(Math.max(page, 0), false);
    }

    public void refreshData(List<ApplicationBean> beans) {
        int page = viewPager.getCurrentItem();
        setAppBeans(beans);
        showGrid();
        // Keeps the earlier page, clamped to the new count: page 2 with only 2 pages left becomes
        // page 1.
        setCurrentPage(Math.min(page, getPageCount() - 1));
    }

    public void showGrid() {
        // Only as many rows as the apps fill, up to maxLineCount: 3 apps with 4 columns give 1
        // row, and no apps give a height of 0.
        int rows = Math.min(maxLineCount, (appBeans.size() + spanCount - 1) / spanCount);
        viewPager.getLayoutParams().height = DensityUtil.dp2px(rows * getItemHeight());
        viewPager.setAdapter(new ViewPagerAdapter() {
            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            protected View createPage(ViewGroup container, int position) {
                LinearLayout page = new LinearLayout(container.getContext());
                page.setOrientation(LinearLayout.VERTICAL);
                // Page slice: with 8 apps per page, page 1 holds indices 8 to 15, cut short at the
                // end of the list.
                int from = position * spanCount * maxLineCount;
                int to = Math.min(appBeans.size(), from + spanCount * maxLineCount);
                LinearLayout row = null;
                for (int i = from; i < to; i++) {
                    // A new row starts every spanCount items, beginning with the first, so row is
                    // set before it is used.
                    if ((i - from) % spanCount == 0) {
                        row = new LinearLayout(container.getContext());
                        // The weight sum equals the column count, so a short last row keeps its
                        // items at full-row column width.
                        row.setWeightSum(spanCount);
                        page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getItemHeight())));
                    }
                    row.addView(createItemView(appBeans.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }
                return page;
            }
        });
        // Requested so the new pager height takes effect.
        requestLayout();
    }
}
