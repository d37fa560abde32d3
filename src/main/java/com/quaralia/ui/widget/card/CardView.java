/*
 * Builds a home-page card as a vertical LinearLayout. It inflates frm_card_view into itself, keeps
 * the header's views in a holder, and keeps a FrameLayout where subclasses put the card's content.
 * One GradientDrawable serves as the painted background and also supplies the corner radius to the
 * outline provider, so setCardRadius changes both the painted corners and the clip. Header icons
 * load from URLs through Glide, and header buttons hide when their text is empty. onMeasure turns
 * an AT_MOST width into EXACTLY, so the card fills whatever width its parent offers.
 */
package com.quaralia.ui.widget.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.quaralia.app.R;

/**
 * A home-page card: a header (left icon and title, right title and icon) over its content, with
 * its own corners, colour and margins. It takes the full width its parent offers.
 */
public class CardView extends LinearLayout {
    /**
     * Filled once in the constructor from the inflated layout and never replaced, so callers can
     * keep the holder.
     */
    private final HeaderViewHolder headerViewHolder;
    private final FrameLayout contentView;
    /**
     * Field initialisers run before the constructor body, so this drawable already exists when it
     * is set as the background and read by the outline provider.
     */
    private final GradientDrawable background = new GradientDrawable();

    /**
     * Plain public references to the header's views, assigned by CardView's constructor;
     * setVisibility hides or shows the whole header through rlRoot.
     */
    public static class HeaderViewHolder {
        public View rlRoot;
        public ImageView qivLeft1;
        public QMUIRoundButton qbtnLeft2;
        public QMUIRoundButton qbtnRight2;
        public ImageView qivRight1;

        public void setVisibility(int visibility) {
            rlRoot.setVisibility(visibility);
        }
    }

    public CardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's children become children of this LinearLayout; the
        // findViewById calls below depend on this having run first.
        LayoutInflater.from(context).inflate(R.layout.frm_card_view, this, true);
        headerViewHolder = new HeaderViewHolder();
        headerViewHolder.rlRoot = findViewById(R.id.card_view_header);
        headerViewHolder.qivLeft1 = findViewById(R.id.card_view_left1);
        headerViewHolder.qbtnLeft2 = findViewById(R.id.card_view_left2);
        headerViewHolder.qbtnRight2 = findViewById(R.id.card_view_right2);
        headerViewHolder.qivRight1 = findViewById(R.id.card_view_right1);
        contentView = findViewById(R.id.card_view_content);
        // White is the default until setCardBackgroundColor changes it.
        background.setColor(Color.WHITE);
        setBackground(background);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is read each time the outline is rebuilt, so the clip follows the
                // drawable; a radius of 0 gives a plain rectangle.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), background.getCornerRadius());
            }
        });
        // Clips children to the rounded outline, so content such as images cannot paint past the
        // corners.
        setClipToOutline(true);
    }

    /**
     * The header's height in dp.
     */
    public static int getHeaderHeight() {
        return 44;
    }

    public HeaderViewHolder getHeaderViewHolder() {
        return headerViewHolder;
    }

    /**
     * Subclasses add their content into this frame, which sits below the header.
     */
    protected FrameLayout getContentView() {
        return contentView;
    }

    public void setHeadLeft1Icon(String url) {
        loadIcon(headerViewHolder.qivLeft1, url);
    }

    public void setHeadRight1Icon(String url) {
        loadIcon(headerViewHolder.qivRight1, url);
    }

    public void setHeadBtnLeft2Text(String text) {
        headerViewHolder.qbtnLeft2.setText(text);
        // A null or empty text hides the button as GONE, so it takes no space in the header.
        headerViewHolder.qbtnLeft2.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setHeadBtnRight2Text(String text) {
        headerViewHolder.qbtnRight2.setText(text);
        headerViewHolder.qbtnRight2.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void loadIcon(ImageView view, String url) {
        // An empty URL hides the icon and skips Glide, so the view keeps any earlier image while
        // hidden.
        view.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            // Glide.with(view) ties the request to the lifecycle of the view's host.
            Glide.with(view).load(url).into(view);
        }
    }

    public void setCardContentHeight(int heightPx) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // A positive value fixes the height, for example 300 gives 300 px; 0 or a negative value
        // returns the content to WRAP_CONTENT.
        lp.height = heightPx > 0 ? heightPx : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    public void setCardMargin(int left, int top, int right, int bottom) {
        // Before the card is added to a parent, its layout params may be null or may not carry
        // margins; in that case the call does nothing, so call it after adding the card.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).setMargins(left, top, right, bottom);
            requestLayout();
        }
    }

    public void setCardRadius(float radiusPx) {
        background.setCornerRadius(radiusPx);
        // The outline is cached until it is invalidated; without this call, the clip would keep
        // the old corners.
        invalidateOutline();
    }

    public void setCardBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setOnClickRightBtnListener(OnClickListener listener) {
        headerViewHolder.qbtnRight2.setOnClickListener(listener);
    }

    public void setOnClickRightIvListener(OnClickListener listener) {
        headerViewHolder.qivRight1.setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the parent offers at most 1080 px, the card is measured as exactly 1080 px; EXACTLY
        // and UNSPECIFIED widths pass through unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
