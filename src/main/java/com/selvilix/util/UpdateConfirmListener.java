/*
 * Confirm button of the update offer. It starts downloading into the patch directory with the
 * manager's DownloadListener, then replaces any existing progress dialog with a horizontal bar
 * that DownloadListener.onStep fills.
 */
package com.selvilix.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.rensaRio.update.Updater;
import com.selvilix.ledonmobiledevice.R;

class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final UpdateManager manager;

    UpdateConfirmListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Updater.downloadPatch(PatchDirectory.getPatchDirectory(), this.manager.downloadListener);

        if (null != this.manager.progressDialog) {
            this.manager.progressDialog.dismiss();
            this.manager.progressDialog = null;
        }

        // The maximum of 100 matches the whole-percent values PatchUpdater reports, and touches
        // outside the dialog cannot cancel it.
        this.manager.progressDialog = new ProgressDialog(this.manager.activity);
        this.manager.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.manager.progressDialog.setMessage(this.manager.activity.getString(R.string.loading));
        this.manager.progressDialog.setCanceledOnTouchOutside(false);
        this.manager.progressDialog.setMax(100);
        this.manager.progressDialog.show();
    }
}
