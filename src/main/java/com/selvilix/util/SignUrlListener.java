/*
 * Receives the final APK path from the updater. An empty path is posted to the manager's handler
 * as what -2; otherwise the APK is handed to a SignatureChecker thread.
 */
package com.selvilix.util;

import android.os.Message;
import android.text.TextUtils;

import com.rensaRio.update.Updater;
import com.selvilix.ledonmobiledevice.R;

class SignUrlListener implements Updater.PathCallback {

    final UpdateManager manager;

    SignUrlListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPathReady(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            Message msg = new Message();
            msg.what = -2;
            manager.handler.sendMessage(msg);
        } else {
            if (null != this.manager.progressDialog) {
                this.manager.progressDialog.setMessage(this.manager.activity.getString(R.string.signing));
            }

            // Runs before the checker starts, so the updater is reset whatever the signature
            // outcome.
            Updater.reset();
            manager.new SignatureChecker(apkPath).start();
        }
    }
}
