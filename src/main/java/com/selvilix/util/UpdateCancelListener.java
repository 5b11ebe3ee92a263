/*
 * Cancel button of the update-offer dialog: it only shows a long toast and makes no updater call,
 * so nothing is downloaded.
 */
package com.selvilix.util;

import android.content.DialogInterface;
import android.widget.Toast;

import com.selvilix.ledonmobiledevice.R;

class UpdateCancelListener implements DialogInterface.OnClickListener {

    final UpdateManager manager;

    UpdateCancelListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(this.manager.activity, R.string.updateCanceled, Toast.LENGTH_LONG).show();
    }
}
