package com.quaralia.ui.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/** Pages that are plain views, each made when the pager shows it and removed when it goes. */
public abstract class ViewPagerAdapter extends PagerAdapter {
    /** The view of a page, not yet in the container. */
    protected abstract View createPage(ViewGroup container, int position);

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = createPage(container, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
