/*
 * Adds a centred label below the card content that toggles the card. Each tap flips the expanded
 * flag, swaps the label text, and resizes both the web container and the card content to the same
 * height.
 */
package com.quaralia.ejs.view.cardview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.device.DensityUtil;

/**
 * A web card that unfolds from its default height to its maximum height (both with the header)
 * and folds back.
 */
public class ExpandableWebCardView extends WebCardView {
    private final int defaultHeightPx;
    private final int maxHeightPx;
    private boolean expanded;

    public ExpandableWebCardView(Context context, int defaultHeightPx, int maxHeightPx) {
        super(context);
        this.defaultHeightPx = defaultHeightPx;
        this.maxHeightPx = maxHeightPx;
        TextView toggle = new TextView(context);
        toggle.setGravity(Gravity.CENTER);
        toggle.setTextColor(0xFF3362FF);
        toggle.setText(R.string.card_expand);
        toggle.setOnClickListener(v -> {
            expanded = !expanded;
            toggle.setText(expanded ? R.string.card_fold : R.string.card_expand);
            int header = DensityUtil.dip2px(getContext(), getHeaderHeight());
            // Both target heights include the header, so the header's px height is subtracted. For
            // example, a maximum of 800 px with a header of 120 px gives the content 680 px.
            int height = (expanded ? maxHeightPx : defaultHeightPx) - header;
            setWebHeight(height);
            setCardContentHeight(height);
        });
        addView(toggle, LayoutParams.MATCH_PARENT, DensityUtil.dp2px(36));
    }
}
