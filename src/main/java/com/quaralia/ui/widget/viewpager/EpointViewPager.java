/*
 * Subclasses ViewPager without adding behaviour; both constructors pass straight to ViewPager, and
 * the AttributeSet one allows use from XML layouts.
 */
package com.quaralia.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The frame's view pager.
 */
public class EpointViewPager extends ViewPager {
    public EpointViewPager(Context context) {
        super(context);
    }

    public EpointViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
