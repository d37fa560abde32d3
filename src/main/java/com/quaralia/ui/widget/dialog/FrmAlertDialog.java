/*
 * Keeps the alert's texts and listeners in fields. FrmBaseDialogFragment calls initParams and then
 * initView when it creates the view, and initView copies these fields onto the views. The setters
 * therefore only take effect if they are called before the dialog is shown; later calls do not
 * reach views that already exist. The width is 80% of the screen.
 */
package com.quaralia.ui.widget.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * The frame's alert: a title, a message and a positive button, with an optional negative one.
 * The buttons only call their listeners; the listener dismisses the dialog.
 */
public class FrmAlertDialog extends FrmBaseDialogFragment {
    private String title;
    private String content;
    private String positiveText;
    private String negativeText;
    /**
     * The negative button is shown unless it is turned off.
     */
    private boolean showNegativeButton = true;
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;

    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setPositiveText(String positiveText) { this.positiveText = positiveText; }
    public void setNegativeText(String negativeText) { this.negativeText = negativeText; }
    public void setShowNegativeButton(boolean show) { this.showNegativeButton = show; }
    public void setPositiveClickListener(View.OnClickListener listener) { this.positiveClickListener = listener; }
    public void setNegativeClickListener(View.OnClickListener listener) { this.negativeClickListener = listener; }

    @Override
    public void initParams() {
        layoutId = R.layout.frm_alert_dialog;
        // On a 1080 px wide screen this gives 864 px; the base class casts it to int in onStart.
        width = getResources().getDisplayMetrics().widthPixels * 0.8f;
    }

    @Override
    public void initView(View view) {
        TextView tvTitle = view.findViewById(R.id.frm_alert_title);
        tvTitle.setText(title);
        // A null or empty title hides the title view entirely.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.frm_alert_content)).setText(content);
        TextView positive = view.findViewById(R.id.frm_alert_positive);
        positive.setText(positiveText);
        // The listener receives the button view; nothing in this class dismisses the dialog.
        positive.setOnClickListener(positiveClickListener);
        TextView negative = view.findViewById(R.id.frm_alert_negative);
        negative.setText(negativeText);
        negative.setOnClickListener(negativeClickListener);
        // A hidden negative button still keeps the text and listener it was given.
        negative.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);
    }
}
