package com.selvilix.util;

import android.content.DialogInterface;

class StartClickListener implements DialogInterface.OnClickListener {
    final UpdateManager host;

    StartClickListener(UpdateManager manager){
        host = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts a new SignatureChecker of host for host's downloadedApkPath on every click.
        host.new SignatureChecker(host.downloadedApkPath).start();
    }
}
