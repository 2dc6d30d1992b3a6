/*
 * Closes the dialog it was built with when a dialog button is clicked. The activity reference is
 * stored, but onClick never reads it.
 */
package com.cyvanix.mhr.video;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;
    final MainActivity activity;

    DismissDialogListener(
            MainActivity mainActivity, AlertDialog alertDialog) {
        activity = mainActivity;
        dialog = alertDialog;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();

    }
}
