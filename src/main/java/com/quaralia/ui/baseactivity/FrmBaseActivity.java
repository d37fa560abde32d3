/*
 * Wraps each page in a PageControl frame in onCreate and makes the frame's root the content view,
 * so subclasses must call super.onCreate before they touch pageControl or setLayout. setLayout
 * puts the subclass view into the frame's content area and then calls initView, where subclasses
 * look up their views. Loading calls are passed on to the frame.
 */
package com.quaralia.ui.baseactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.ui.baseactivity.control.IPageControl;
import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * An activity in the standard page frame: a navigation bar over the layout the subclass sets.
 */
public class FrmBaseActivity extends AppCompatActivity {
    protected IPageControl pageControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl = new PageControl(this);
        setContentView(pageControl.getRootView());
    }

    public void setLayout(int layoutId) {
        // The parent is passed only to supply layout params; setLayout(View) attaches the view.
        setLayout(LayoutInflater.from(this).inflate(layoutId, (ViewGroup) pageControl.getContentRoot(), false));
    }

    public void setLayout(View view) {
        FrameLayout content = (FrameLayout) pageControl.getContentRoot();
        // Each call replaces whatever the content area held, and initView runs again for the new
        // view.
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView();
    }

    public void initView() {
    }

    /**
     * Whether a swipe from the edge closes the page.
     */
    protected boolean enableSlidClose() {
        return true;
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    public void hideLoading() {
        pageControl.hideLoading();
    }

    @Override
    protected void onDestroy() {
        if (pageControl != null) {
            pageControl.onDestroy();
        }
        super.onDestroy();
    }
}
