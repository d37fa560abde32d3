/*
 * Exposes the navigation bar's views through a ViewHolder and can hide the whole bar or only its
 * bottom line.
 */
package com.quaralia.ui.baseactivity.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The page's navigation (title) bar.
 */
public interface INbControl {
    ViewHolder getViewHolder();

    void hide();

    void hideLine();

    class ViewHolder {
        public View nbRoot;
        public ImageView nbBack;
        public TextView nbTitle;
        public TextView nbLeftTv2;
        public ImageView nbLeftIv2;
        public View nbLine;
    }
}
