/*
 * Builds the cells of an app grid card by overriding two hooks of AbsGridCardView: each
 * ApplicationBean becomes a centered vertical LinearLayout holding a 36dp square icon above its
 * name, and a tap on the cell passes that bean to onClickGridItem.
 */
package com.quaralia.app.widget.card.gridcard;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.core.util.device.DensityUtil;

/**
 * The app grid card: each app its icon over its name.
 */
public class GridCardView extends AbsGridCardView {
    public GridCardView(Context context) {
        super(context);
    }

    @Override
    protected int getItemHeight() {
        return 76;
    }

    @Override
    protected View createItemView(ApplicationBean bean) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setBackgroundColor(0xFFDDE1E7);
        // The grey background stays as the placeholder, because Glide loads the icon only when the
        // URL is non-empty.
        if (!TextUtils.isEmpty(bean.getIconurl())) Glide.with(icon).load(bean.getIconurl()).into(icon);
        item.addView(icon, new LinearLayout.LayoutParams(DensityUtil.dp2px(36), DensityUtil.dp2px(36)));
        TextView name = new TextView(getContext());
        name.setText(bean.getApplicationname());
        name.setTextSize(12);
        name.setTextColor(0xFF333333);
        name.setSingleLine(true);
        item.addView(name);
        item.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after the cells are built still
            // applies.
            if (onClickGridItem != null) onClickGridItem.onClick(bean);
        });
        return item;
    }
}
