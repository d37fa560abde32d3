/*
 * Builds the whole frame in code in the constructor: a vertical white root holding a 48dp bar, a
 * one-pixel line, and a content FrameLayout that takes the remaining height. The same object
 * serves as page control and bar control, since getNbBar returns this. A ProgressDialog is created
 * on the first showLoading, reused afterwards, and dismissed by onDestroy.
 */
package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The standard page frame: a navigation bar (back, title, a second left title with its arrow, a
 * bottom line) over the content.
 */
public class PageControl implements IPageControl, INbControl {
    private final Activity activity;
    private final LinearLayout rootView;
    private final FrameLayout contentRoot;
    private final ViewHolder holder = new ViewHolder();
    private ProgressDialog loading;

    public PageControl(Activity activity) {
        this.activity = activity;
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        holder.nbRoot = bar;
        holder.nbBack = new ImageView(activity);
        holder.nbBack.setImageResource(android.R.drawable.ic_media_previous);
        holder.nbBack.setContentDescription("back");
        // The back button does what the system back key does for the activity.
        holder.nbBack.setOnClickListener(v -> activity.onBackPressed());
        holder.nbLeftTv2 = new TextView(activity);
        holder.nbLeftTv2.setId(View.generateViewId());
        holder.nbLeftTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holder.nbLeftTv2.setTextColor(Color.BLACK);
        holder.nbLeftIv2 = new ImageView(activity);
        holder.nbTitle = new TextView(activity);
        holder.nbTitle.setGravity(Gravity.CENTER);
        holder.nbTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holder.nbTitle.setTextColor(Color.BLACK);
        // One height is shared by the bar, the back button and the second title; at density 2.0 it
        // is 96 px.
        int height = dp(48);
        bar.addView(holder.nbBack, new LinearLayout.LayoutParams(height, height));
        bar.addView(holder.nbLeftTv2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        bar.addView(holder.nbLeftIv2, new LinearLayout.LayoutParams(dp(24), dp(24)));
        // Zero width with weight 1 lets the title fill the space left by the back button, the
        // second title and its arrow, and its text is centred there.
        bar.addView(holder.nbTitle, new LinearLayout.LayoutParams(0, height, 1f));
        holder.nbLine = new View(activity);
        holder.nbLine.setBackgroundColor(Color.LTGRAY);
        rootView.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // This height is 1 pixel, not 1 dp, so the line is one pixel thick on every screen.
        rootView.addView(holder.nbLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        contentRoot = new FrameLayout(activity);
        // Zero height with weight 1 gives the content all the height below the bar and the line.
        rootView.addView(contentRoot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private int dp(int value) {
        // The cast drops the fraction: dp(24) at density 1.33 is 31.92, which becomes 31.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    @Override public Activity getActivity() { return activity; }
    @Override public Context getContext() { return activity; }
    @Override public INbControl getNbBar() { return this; }
    @Override public View getRootView() { return rootView; }
    @Override public View getContentRoot() { return contentRoot; }
    @Override public ViewHolder getViewHolder() { return holder; }

    @Override
    public void setTitle(String title) {
        holder.nbTitle.setText(title);
    }

    @Override
    public void hide() {
        holder.nbRoot.setVisibility(View.GONE);
        holder.nbLine.setVisibility(View.GONE);
    }

    @Override
    public void hideLine() {
        holder.nbLine.setVisibility(View.GONE);
    }

    @Override
    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // The dialog is built once and cannot be cancelled by the user, so only hideLoading closes
        // it.
        if (loading == null) {
            loading = new ProgressDialog(activity);
            loading.setCancelable(false);
        }
        // While the activity is finishing, the dialog is created but not shown.
        if (!activity.isFinishing()) loading.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing when no dialog exists or it is already hidden.
        if (loading != null && loading.isShowing()) loading.dismiss();
    }

    @Override
    public void onDestroy() {
        hideLoading();
    }
}
