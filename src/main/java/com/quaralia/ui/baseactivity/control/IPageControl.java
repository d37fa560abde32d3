package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A page's frame: its navigation bar, content, loading and toasts.
 */
public interface IPageControl {
    Activity getActivity();

    Context getContext();

    INbControl getNbBar();

    View getRootView();

    View getContentRoot();

    void setTitle(String title);

    void toast(String message);

    void showLoading();

    void hideLoading();

    void onDestroy();
}
