/*
 * Pull-to-refresh container that stops intercepting a gesture once it turns sideways, so
 * horizontally scrolling children keep it, while vertical gestures go on to SwipeRefreshLayout's
 * own interception.
 */
package com.quaralia.app.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh that leaves sideways drags (banners, app pages) to the content.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean sideways;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - startX);
                // Example: with a touch slop of 8, a move of 20 across and 5 down counts as
                // sideways, and the flag then holds until the next ACTION_DOWN, even if the finger
                // turns vertical.
                if (sideways || (dx > touchSlop && dx > Math.abs(ev.getY() - startY))) {
                    sideways = true;
                    // Not intercepting leaves the events with the child.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
