/*
 * Renders a titled grid of image tiles whose data is a JSON array stored in local config under the
 * card's ID. initView does everything in one pass: it parses the array into CardGridBean items,
 * picks the column count, and wires each tap to open that item's pageurl as an H5 page. With no
 * config value, the view is left as inflated.
 */
package com.quaralia.workarea.project.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quaralia.app.util.OpenModuleUtil;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.workarea.R;
import com.quaralia.workarea.project.adapter.CardGridAdapter;
import com.quaralia.workarea.project.bean.CardBean;
import com.quaralia.workarea.project.bean.CardGridBean;
import com.quaralia.workarea.project.utils.CommUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 集合菜单
 */
public class GridPhotoCardView extends LinearLayout {
    private RecyclerView rvZc;
    private TextView tvTitle;
    private RelativeLayout topbar;

    public GridPhotoCardView(Context context) {
        super(context);
        init(context);
    }

    public GridPhotoCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridPhotoCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ly_grid_card, this);
        rvZc = findViewById(R.id.rv_grid);
        tvTitle = findViewById(R.id.tv_title);
        topbar = findViewById(R.id.topbar);
    }

    public void initView(CardBean cardBean) {
        String data = LocalKVUtil.INSTANCE.getConfigValue(cardBean.getCardID());
        if (!TextUtils.isEmpty(data)) {
            // The top bar is only ever made visible here; with an empty title it keeps whatever
            // visibility the layout gives it.
            if (!TextUtils.isEmpty(cardBean.getTitle())) {
                topbar.setVisibility(VISIBLE);
                tvTitle.setText(cardBean.getTitle());
            }
            // The stored value must be a JSON array; Gson throws on malformed text or on a value
            // that is not an array.
            JsonArray list = JsonParser.parseString(data).getAsJsonArray();
            Gson gson = CommUtils.Companion.getGson();
            List<CardGridBean> datas = gson.fromJson(list, new TypeToken<List<CardGridBean>>() {
            }.getType());

            if (datas != null) {
                // A single item gets one full-width column; any other count, e.g. 5 items, is laid
                // out in two staggered columns.
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(datas.size() == 1 ? 1 : 2, StaggeredGridLayoutManager.VERTICAL);
                rvZc.setLayoutManager(manager);
                CardGridAdapter adapter = new CardGridAdapter(getContext(), datas);
                // The lambda captures datas, so position indexes the same list the adapter shows.
                adapter.setOnItemClickListener((adapter1, view1, position) -> OpenModuleUtil.getInstance().openH5Page(getContext(), datas.get(position).getPageurl()));
                rvZc.setAdapter(adapter);
            }
        }
    }
}
