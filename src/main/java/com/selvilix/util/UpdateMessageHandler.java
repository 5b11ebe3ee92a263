/*
 * Runs on the manager's thread and closes any progress dialog for every message. It then maps what
 * -2 to the update-package error dialog and -1 to the signature-failure dialog; other codes,
 * including SignatureChecker's 1, show nothing further.
 */
package com.selvilix.util;

import android.os.Handler;
import android.os.Message;

import com.selvilix.ledonmobiledevice.R;

class UpdateMessageHandler extends Handler {

    final UpdateManager manager;

    UpdateMessageHandler(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (null != this.manager.progressDialog) {
            this.manager.progressDialog.dismiss();
            this.manager.progressDialog = null;
        }

        switch (msg.what) {
            case -2:
                this.manager.showMessageDialog(this.manager.activity.getString(R.string.updatePackageError));
                break;
            case -1:
                this.manager.showMessageDialog(this.manager.activity.getString(R.string.signFailure));
                break;

            default:
                break;
        }
    }
}
