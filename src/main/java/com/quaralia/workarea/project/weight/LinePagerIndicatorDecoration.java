/*
 * Draws a row of short lines under a horizontal RecyclerView, one per adapter item, with the first
 * visible item drawn longer and in the active color. getItemOffsets reserves a 16dp strip below
 * every item, and onDrawOver centers the row in that strip after computing its total width. The
 * view must use a LinearLayoutManager and have an adapter, because onDrawOver casts the manager
 * and reads the adapter without checks on every draw.
 */
package com.quaralia.workarea.project.weight;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 指示器
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Screen density from system resources, so every size below is in dp scaled for the device,
     * e.g. 12dp is 36px at density 3.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private int colorActive = Color.rgb(71, 163, 246);
    private int colorInactive = Color.rgb(229, 229, 229);

    /**
     * Height of the space the indicator takes up at the bottom of the view.
     */
    private final int mIndicatorHeight = (int) (DP * 16);

    /**
     * Length of an inactive indicator item.
     */
    private final float mIndicatorItemLength = DP * 1;

    private final float mIndicatorSelectItemLength = DP * 12;

    private final float mIndicatorItemPadding = DP * 8;

    private final Paint mPaint = new Paint();

    /**
     * Recomputed from the first visible item on each draw, so during a swipe the highlight moves
     * only once the previous item has scrolled fully off.
     */
    int activePosition = 0;

    public LinePagerIndicatorDecoration() {

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Round caps extend each line by half the 4dp stroke at both ends, so even a 1dp inactive
        // item draws as a dot about 5dp wide.
        mPaint.setStrokeWidth(DP * 4);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = mIndicatorHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = mIndicatorItemLength * itemCount;

        // Worked example for 3 items: 3 x 1dp = 3dp of lengths, one swapped for the 12dp active
        // item gives 14dp, plus 2 gaps of 8dp gives a 30dp row that starts at (width - 30dp) / 2.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        //减去一个，大小改变
        totalLength -= mIndicatorItemLength;
        totalLength += mIndicatorSelectItemLength;

        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;
        activePosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // No visible item means nothing can be highlighted, so no indicator is drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }
        drawIndicators(c, indicatorStartX, indicatorPosY, itemCount);
    }

    private void drawIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        for (int i = 0; i < itemCount; i++) {
            // width of item indicator including padding
            final float itemWidth;
            if (activePosition == i) {
                // Each step advances by the item's own length plus the gap, which keeps the row
                // exactly as wide as computed in onDrawOver.
                itemWidth = mIndicatorSelectItemLength + mIndicatorItemPadding;
                mPaint.setColor(colorActive);
            } else {
                itemWidth = mIndicatorItemLength + mIndicatorItemPadding;
                mPaint.setColor(colorInactive);
            }
            c.drawLine(indicatorStartX, indicatorPosY, indicatorStartX + (activePosition == i ? mIndicatorSelectItemLength : mIndicatorItemLength), indicatorPosY, mPaint);
            indicatorStartX += itemWidth;
        }
    }
}
