/*
 * RecyclerView adapter for a grid of cards, each with a background image loaded by Glide and a
 * title from a CardGridBean. A tap anywhere on a card is reported to an optional item-click
 * listener with the card's current position. Each click checks the listener again, so it can be
 * set or replaced at any time. The list given to the constructor is kept as the backing data for
 * counts and binding.
 */
package com.quaralia.workarea.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaralia.ui.widget.recyclerview.RvItemClick;
import com.quaralia.workarea.R;
import com.quaralia.workarea.project.bean.CardGridBean;

import java.util.List;

public class CardGridAdapter extends RecyclerView.Adapter<CardGridAdapter.ViewHolder> {

    private RvItemClick.OnRvItemClickListener listener;

    public RvItemClick.OnRvItemClickListener getListener() {
        return listener;
    }

    protected Context context;
    private List<CardGridBean> items;

    public CardGridAdapter(Context context, List<CardGridBean> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_grigcard_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgBg;
        public TextView tvName;

        public ViewHolder(View view) {
            super(view);
            imgBg = view.findViewById(R.id.img_bg);
            tvName = view.findViewById(R.id.name);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CardGridBean bean = items.get(position);
        // The image is reloaded on every bind, so a recycled holder never keeps the previous
        // card's picture.
        Glide.with(context).load(bean.getImgurl()).into(holder.imgBg);
        // A null or empty title is written as empty text, so a recycled holder does not keep
        // showing the title of the card it held before.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            holder.tvName.setText(bean.getTitle());
        } else {
            holder.tvName.setText("");
        }

        // The listener sits on the whole item view rather than on the image, so the entire card
        // responds to taps.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // The position is taken at click time instead of from the bind-time argument, so
                // it is still correct after the list shifts.
                listener.onItemClick(CardGridAdapter.this, view, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(RvItemClick.OnRvItemClickListener listener) {
        this.listener = listener;
    }
}
