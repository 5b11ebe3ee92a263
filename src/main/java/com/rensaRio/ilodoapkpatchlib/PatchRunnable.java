/*
 * Background task that builds the new APK from the installed APK and the downloaded patch through
 * the native call. It then deletes the patch, frees the updater state and reports the outcome to
 * the updater's handler as message what 4.
 */
package com.rensaRio.ilodoapkpatchlib;

import android.os.Message;

import com.rensaRio.update.UpdateConstants.UpdateState;

import java.io.File;

class PatchRunnable implements Runnable {

    final PatchUpdater manager;

    PatchRunnable(PatchUpdater manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Stays -1 when the native call throws, so any exception is reported as failure.
        int result = -1;
        try {
            result = PatchUtils.patch(manager.oldApkPath, manager.downloadPath, manager.newApkPath);
        } catch (Exception ignored) {
        }

        // 下载的补丁package不需要了，删掉它
        File patchFile = new File(manager.downloadPath);
        if (patchFile.exists()) {
            patchFile.delete();
        }

        // NONE is set before the message is sent, so applyPatch can run again by the time the
        // callback fires.
        manager.state = UpdateState.NONE;

        Message callbackMsg = new Message();
        callbackMsg.what = 4;

        if (0 == result) {
            callbackMsg.arg1 = 1;
            callbackMsg.obj = manager.newApkPath;
        } else {
            callbackMsg.arg1 = -1;
        }

        manager.handler.sendMessage(callbackMsg);
    }
}
