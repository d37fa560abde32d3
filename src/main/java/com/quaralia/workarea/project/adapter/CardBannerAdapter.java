/*
 * RecyclerView adapter that shows one banner image per BannerBean, loading each image URL into its
 * holder with Glide. A tap on the image is passed to an optional item-click listener along with
 * the tapped position. The constructor's list is kept as the backing data for both binding and
 * getItemCount.
 */
package com.quaralia.workarea.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaralia.app.bean.BannerBean;
import com.quaralia.ui.widget.recyclerview.RvItemClick;
import com.quaralia.workarea.R;

import java.util.List;

public class CardBannerAdapter extends RecyclerView.Adapter<CardBannerAdapter.ViewHolder> {
    protected Context context;
    private List<BannerBean> banners;

    public CardBannerAdapter(Context context, List<BannerBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the view itself while the
        // item still takes its layout params from the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.ly_bannercard_item, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // This runs on every bind, so a recycled holder is reloaded with the image for its new
        // position.
        Glide.with(context).load(banners.get(position).getImageUrl()).into(holder.img);

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it stays right after items move.
                    listener.onItemClick(CardBannerAdapter.this, view, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }


    /**
     * The listener is checked on each click, so setting it after binding still takes effect; while
     * it is null, taps are ignored.
     */
    private RvItemClick.OnRvItemClickListener listener;

    public void setOnItemClickListener(RvItemClick.OnRvItemClickListener listener) {
        this.listener = listener;
    }
}
