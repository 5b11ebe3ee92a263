package com.selvilix.util;

import android.content.DialogInterface;

class InterruptDialogListener implements DialogInterface.OnClickListener {

    final DownloadListener progressListener;

    InterruptDialogListener(DownloadListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
