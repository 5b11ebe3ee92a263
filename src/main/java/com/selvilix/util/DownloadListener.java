/*
 * Download listener for UpdateManager. It moves the progress dialog, shows an alert when the
 * download fails, and on success starts the apply step and swaps the bar for a spinner.
 */
package com.selvilix.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.rensaRio.update.Updater;
import com.selvilix.ledonmobiledevice.R;

class DownloadListener implements Updater.StateListener {

    final UpdateManager manager;

    DownloadListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStep(int percent) {
        // Percents above 100 are ignored, so the bar never goes past its maximum.
        if (percent <= 100) {
            this.manager.progressDialog.setProgress(percent);
        }
    }

    @Override
    public void onDownloadFailed() {
        // hide keeps the object in manager.progressDialog, so a later dismiss-and-null step in
        // UpdateConfirmListener or UpdateMessageHandler still releases it.
        this.manager.progressDialog.hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.manager.activity);
        builder.setMessage(R.string.downloadInterrupt);
        builder.setTitle(R.string.notice);
        builder.setPositiveButton(R.string.button_sure, new InterruptDialogListener(this));
        builder.show();
    }

    @Override
    public void onDownloaded() {
        // The apply step starts first; the spinner then stays up until UpdateMessageHandler closes
        // it on a result.
        Updater.applyPatch(this.manager.signUrlListener);

        if (null != this.manager.progressDialog) {
            this.manager.progressDialog.dismiss();
            this.manager.progressDialog = null;
        }

        this.manager.progressDialog = new ProgressDialog(this.manager.activity);
        this.manager.progressDialog.setMessage(this.manager.activity.getString(R.string.updating));
        this.manager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.manager.progressDialog.setCanceledOnTouchOutside(false);
        this.manager.progressDialog.show();
    }
}
