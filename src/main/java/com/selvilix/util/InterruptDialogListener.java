/*
 * Click handler for the download-interrupted alert. onClick does nothing itself; the alert's
 * standard button handling closes the dialog.
 */
package com.selvilix.util;

import android.content.DialogInterface;

class InterruptDialogListener implements DialogInterface.OnClickListener {

    final DownloadListener downloadListener;

    InterruptDialogListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
