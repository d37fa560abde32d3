/*
 * Dialog showing a spinner beside a message, assembled in code by its Builder; the private
 * constructor leaves Builder.create as the only way to get one. Unset options default to an empty
 * message and a dialog that both back and outside touches cancel.
 */
package com.quaralia.appboot.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message.
 */
public class LoadingDialog extends Dialog {
    private LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message = "";
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            LinearLayout layout = new LinearLayout(context);
            // These padding values are raw pixels, not dp.
            layout.setPadding(48, 48, 48, 48);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(32, 0, 0, 0);
            layout.addView(text);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // On the platform Dialog, passing true here also makes the dialog cancelable, whatever
            // setCancelable was given.
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
