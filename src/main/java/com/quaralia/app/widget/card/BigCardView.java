package com.quaralia.app.widget.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main page's layer for a card opened full size.
 */
public class BigCardView extends FrameLayout {
    public BigCardView(Context context) {
        super(context);
    }

    public BigCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
