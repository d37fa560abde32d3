/*
 * Builds and shows an AppCompat alert in one call, with a title, a message and one button labelled
 * with the platform's OK string.
 */
package com.quaralia.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {
    /**
     * A message with one confirm button.
     */
    public static void showConfirmDialog(Context context, String title, String message, boolean cancelable, DialogInterface.OnClickListener onConfirm) {
        // When cancelable is false, back and outside touches do not close the dialog, so the OK
        // button is the only way out.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, onConfirm).show();
    }
}
