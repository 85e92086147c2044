/*
 * Shows a dialog with the message extra of each broadcast it receives.
 */
package com.solnevik.anycore.stat_duration;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the player the server's online-time tip that StatDurationService broadcasts.
 */
public class UpdateStatDialogBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialog is built on StatDurationManager.mContext, not on the receiver's context, and
        // the OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(StatDurationManager.mContext)
                .setMessage(intent.getStringExtra("message"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
