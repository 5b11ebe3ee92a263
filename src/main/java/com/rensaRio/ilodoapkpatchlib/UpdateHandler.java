/*
 * Turns the numbered messages from PatchUpdater and PatchRunnable into listener calls on the
 * thread whose Looper the handler was bound to, which is the thread that called checkUpdate. The
 * codes are 1 for the check result, 2 for download end, 3 for download percent and 4 for the patch
 * result.
 */
package com.rensaRio.ilodoapkpatchlib;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {

    final PatchUpdater manager;

    UpdateHandler(PatchUpdater manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1: {
                if (1 == msg.arg1) {
                    String[] msgObj = (String[]) msg.obj;
                    // The size arrives as a string because Message arg fields are int, and the
                    // version code comes in arg2.
                    long fileSize = Long.valueOf(String.valueOf(msgObj[0]));
                    String bak = msgObj[1];
                    String verName = msgObj[2];
                    int versionCode = msg.arg2;
                    manager.progressListener.onResult(true, fileSize, bak, verName, versionCode);
                } else if (0 == msg.arg1){
                    manager.progressListener.onResult(false, 0, "", "", -1);
                } else if(-1 == msg.arg1) {
                    // A failed check goes to onProgress with arg2 as the error code, which is the
                    // server ret or -1, instead of to onResult.
                    manager.progressListener.onProgress(msg.arg2);
                }
            }
            break;

            case 2: {
                if (1 == msg.arg1) {
                    manager.downloadListener.onDownloaded();
                } else if (-1 == msg.arg1) {
                    manager.downloadListener.onDownloadFailed();
                }
            }
            break;

            case 3: {
                manager.downloadListener.onStep(msg.arg1);
            }
            break;

            case 4: {
                if (1 == msg.arg1) {
                    manager.pathCallback.onPathReady(msg.obj.toString());
                } else {
                    // 合成失败：空路径交给回调，由它报告更新包错误
                    manager.pathCallback.onPathReady("");
                }
            }
            break;

            default:
                break;
        }
    }
}
