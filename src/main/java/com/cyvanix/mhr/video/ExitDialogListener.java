/*
 * Handles a dialog button by dismissing the dialog and then finishing the activity, so one click
 * both closes the prompt and leaves the screen.
 */
package com.cyvanix.mhr.video;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final AlertDialog dialog;

    ExitDialogListener(MainActivity mainActivity, AlertDialog alertDialog) {
        activity = mainActivity;
        dialog = alertDialog;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
