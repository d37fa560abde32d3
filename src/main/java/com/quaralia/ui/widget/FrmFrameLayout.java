/*
 * A FrameLayout with a single constructor, which takes only a context.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame's plain container.
 */
public class FrmFrameLayout extends FrameLayout {
    public FrmFrameLayout(Context context) {
        super(context);
    }
}
