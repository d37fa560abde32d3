/*
 * Lays out, in code, a ViewPager with a bottom bar that holds a title and a row of dots. setSource
 * copies the list, installs an adapter that builds an ImageView per page and loads its URL with
 * Glide, and adds one dot per item. The pager's page-change listener calls showPage to update the
 * title and the dot colours. Auto-paging is a Runnable posted on the main-thread Handler by
 * startScroll. It reposts itself every period and stops on detach or when there is at most one
 * item.
 */
package com.quaralia.ui.widget.banner.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.widget.viewpager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures that page by themselves: the first page turns after the delay, the next ones after each
 * period. A bar at the bottom shows the page's title and a dot per page.
 */
public class SimpleImageBanner<T> extends RelativeLayout {
    public interface ItemInfo<T> {
        String imageUrl(T item);

        String title(T item);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager viewPager;
    private final LinearLayout bar;
    private final TextView tvTitle;
    private final LinearLayout indicators;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter, the dots and the scroll task all read this list, so changes to the caller's
     * list take effect only after setSource runs again.
     */
    private final List<T> items = new ArrayList<>();
    private ItemInfo<T> itemInfo;
    private OnItemClickListener onItemClickListener;
    /**
     * Both values are milliseconds passed to postDelayed and are read only when posting, so
     * setDelay and setPeriod affect the next post.
     */
    private long delay = 5000;
    private long period = 5000;
    private int selectColor = Color.WHITE;
    private int unselectColor = 0x88FFFFFF;
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // With one item or none, the task neither moves nor reposts, so paging stops until
            // startScroll is called again.
            if (items.size() > 1) {
                // Paging wraps around: with 3 items the pages go 0, 1, 2, 0. setCurrentItem fires
                // onPageSelected, so the title and dots follow.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size());
                handler.postDelayed(this, period);
            }
        }
    };

    public SimpleImageBanner(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        // The pager is added before the bar, so the bar is drawn over the pictures.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams barParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, barParams);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setSingleLine(true);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        indicators = new LinearLayout(context);
        bar.addView(indicators);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void setSource(List<T> list, ItemInfo<T> info) {
        items.clear();
        items.addAll(list);
        itemInfo = info;
        viewPager.setAdapter(new ViewPagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            protected View createPage(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFFDDE1E7);
                // An empty URL leaves only the background colour.
                String url = itemInfo.imageUrl(items.get(position));
                if (!TextUtils.isEmpty(url)) Glide.with(image).load(url).into(image);
                // position is captured per page and is the index into items that the listener
                // receives.
                image.setOnClickListener(v -> {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(position);
                });
                return image;
            }
        });
        indicators.removeAllViews();
        // The dots are rebuilt to match the new item count; showPage gives them their colours.
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dp2px(6), DensityUtil.dp2px(6));
            lp.leftMargin = DensityUtil.dp2px(4);
            indicators.addView(dot, lp);
        }
        // Shows the first title and highlights dot 0 without waiting for a page change.
        showPage(0);
    }

    private void showPage(int position) {
        // This check covers calls before setSource, such as the colour setters, when itemInfo is
        // still null.
        if (items.isEmpty()) return;
        tvTitle.setText(itemInfo.title(items.get(position)));
        for (int i = 0; i < indicators.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? selectColor : unselectColor);
            indicators.getChildAt(i).setBackground(dot);
        }
    }

    public ViewPager getViewPager() { return viewPager; }
    public void setOnItemClickListener(OnItemClickListener listener) { onItemClickListener = listener; }
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) { viewPager.addOnPageChangeListener(listener); }
    public void setDelay(long delay) { this.delay = delay; }
    public void setPeriod(long period) { this.period = period; }
    public void setTitleShow(boolean show) { tvTitle.setVisibility(show ? VISIBLE : INVISIBLE); }

    public void setIndicatorSelectColor(int color) {
        selectColor = color;
        showPage(viewPager.getCurrentItem());
    }

    public void setIndicatorUnselectColor(int color) {
        unselectColor = color;
        showPage(viewPager.getCurrentItem());
    }

    public void barPadding(float left, float top, float right, float bottom) {
        bar.setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * The page transformer to create, or null for plain paging.
     */
    public void setTransformerClass(Class<? extends ViewPager.PageTransformer> transformerClass) {
        try {
            // The reverse drawing order is set to true. A transformer without an accessible
            // no-argument constructor is rethrown as IllegalArgumentException.
            viewPager.setPageTransformer(true, transformerClass == null ? null : transformerClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void startScroll() {
        // Removing first keeps only one pending task when startScroll is called repeatedly.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paging stops when the view leaves the window, so startScroll must be called again after
        // it is attached again.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
