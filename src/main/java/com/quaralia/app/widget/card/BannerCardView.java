/*
 * A card that shows a banner of images with titles. A click on an item passes the matching bean
 * from the last list given to setData to the listener. When the content's height is unset,
 * measuring fixes that height from the width and the ratio.
 */
package com.quaralia.app.widget.card;

import android.content.Context;
import android.view.ViewGroup;

import com.quaralia.app.bean.BannerBean;
import com.quaralia.ui.widget.banner.widget.banner.SimpleImageBanner;
import com.quaralia.ui.widget.card.CardView;

import java.util.List;

/**
 * A card of banners, ratioWidth:ratioHeight unless its content height is set.
 */
public class BannerCardView extends CardView {
    public interface OnBannerItemClick {
        void onItemClick(BannerBean bannerBean);
    }

    private final SimpleImageBanner<BannerBean> imageBanner;
    private final int ratioWidth;
    private final int ratioHeight;
    private List<BannerBean> data;
    private OnBannerItemClick onBannerItemClick;

    public BannerCardView(Context context, int ratioWidth, int ratioHeight) {
        super(context);
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        imageBanner = new SimpleImageBanner<>(context);
        getContentView().addView(imageBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageBanner.setOnItemClickListener(position -> {
            // position indexes the list that setData stored.
            if (onBannerItemClick != null) onBannerItemClick.onItemClick(data.get(position));
        });
    }

    public void setData(List<BannerBean> list) {
        data = list;
        // Maps each bean to its image URL and its title for the banner.
        imageBanner.setSource(list, new SimpleImageBanner.ItemInfo<BannerBean>() {
            @Override public String imageUrl(BannerBean item) { return item.getImageUrl(); }
            @Override public String title(BannerBean item) { return item.getTitle(); }
        });
    }

    public SimpleImageBanner<BannerBean> getImageBanner() {
        return imageBanner;
    }

    public void setOnBannerItemClick(OnBannerItemClick listener) {
        onBannerItemClick = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams content = getContentView().getLayoutParams();
        // Applies only when the content height is not positive (match_parent, wrap_content or 0)
        // and ratioWidth is positive. With a 16:9 ratio and a width of 1080, the height becomes
        // 1080*9/16 = 607. The value is written into the layout params, so later passes keep it.
        if (content.height <= 0 && ratioWidth > 0) {
            content.height = MeasureSpec.getSize(widthMeasureSpec) * ratioHeight / ratioWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
