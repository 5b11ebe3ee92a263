/*
 * Update engine that turns the version-check response, download events and patch completion into
 * numbered Messages for UpdateHandler. In applyPatch it decides whether the downloaded file is
 * already the APK or a patch that a worker thread must merge. The check response sets fileUrl,
 * updateMode, fileName and fileSize, which the later download and apply steps read, and state NONE
 * gates applyPatch until PatchRunnable restores it.
 */
package com.rensaRio.ilodoapkpatchlib;

import android.os.Handler;
import android.os.Message;

import com.rensaRio.update.AbstractUpdater;
import com.rensaRio.update.UpdateConstants.UpdateMode;
import com.rensaRio.update.UpdateConstants.UpdateState;
import com.rensaRio.update.Updater.PathCallback;
import com.rensaRio.update.Updater.ProgressListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchUpdater extends AbstractUpdater {

    /**
     * Recreated on every checkUpdate; all results reach the listeners through it, including
     * PatchRunnable's result from its worker thread.
     */
    protected Handler handler;
    protected long fileSize;
    /**
     * Highest percent already sent, so repeated or lower values are not posted again.
     */
    private int lastProgress = 0;

    @Override
    public boolean checkUpdate(String appId, String oldApkPath, int versionCode, ProgressListener listener) {
        // Created before the superclass check runs, so the result hooks have a handler to post to.
        handler = new UpdateHandler(this);

        return super.checkUpdate(appId, oldApkPath, versionCode, listener);
    }

    @Override
    protected void onCheckResult(boolean isSuccess, String jsonStr) {
        Message updateMsg = new Message();
        updateMsg.what = 1;

        if (isSuccess) {
            try {
                JSONObject dataJson = new JSONObject(jsonStr);

                int ret = dataJson.getInt("ret");
                // ret 0 means an update with details, and 5 is sent as arg1 0 (no update). Any
                // other ret goes out as arg1 -1 with the ret in arg2 as an error code.
                if (0 == ret) {
                    JSONArray url = dataJson.getJSONArray("url");
                    // Only the first URL in the array is used.
                    fileUrl = url.getString(0);

                    int type = dataJson.getInt("type");
                    // A type other than 0 or 1 leaves updateMode and fileName as they were.
                    if (0 == type) {
                        updateMode = UpdateMode.Normal;
                        fileName = "rensaRio_" + appName + ".apk";
                    } else if (1 == type) {
                        updateMode = UpdateMode.Smart;
                        fileName = "rensaRio_app.patch";
                    }

                    fileSize = dataJson.getLong("Filesize");
                    String bak = dataJson.getString("bak");
                    String verName = dataJson.getString("verName");
                    int versionCode = dataJson.getInt("currentVer");

                    // Message arg fields are int, so the long size travels as a string in obj,
                    // while the server's current version code goes in arg2.
                    String[] msgObj = {String.valueOf(fileSize), bak, verName};
                    updateMsg.arg1 = 1;
                    updateMsg.arg2 = versionCode;
                    updateMsg.obj = msgObj;
                } else if(5 == ret){
                    updateMsg.arg1 = 0;
                } else {
                    updateMsg.arg1 = -1;
                    updateMsg.arg2 = ret;
                }
            } catch (JSONException e) {
                // A missing key or malformed JSON is reported the same way as a failed request:
                // arg1 -1 and arg2 -1.
                e.printStackTrace();
                updateMsg.arg1 = -1;
                updateMsg.arg2 = -1;
            }
        } else {
            updateMsg.arg1 = -1;
            updateMsg.arg2 = -1;
        }

        handler.sendMessage(updateMsg);
    }

    @Override
    protected void onDownloadResult(boolean isSuccess, String message) {
        Message downloadMessage = new Message();
        downloadMessage.what = 2;
        if (isSuccess) {
            downloadMessage.arg1 = 1;
        } else {
            downloadMessage.arg1 = -1;
        }

        handler.sendMessage(downloadMessage);
    }

    @Override
    protected void onDownloadProgress(long download) {
        // 下载进度回调，只在百分比增加时才通知
        int progress = (int) ((double) download / fileSize * 100);
        // Example: 1,010,000 of 2,000,000 bytes gives 50.5, truncated to 50, which is posted only
        // if it is above lastProgress.
        if (progress > lastProgress) {
            lastProgress = progress;

            Message downloadMessage = new Message();
            downloadMessage.what = 3;
            downloadMessage.arg1 = lastProgress;

            handler.sendMessage(downloadMessage);
        }
    }

    @Override
    public boolean applyPatch(PathCallback callback) {
        if (UpdateState.NONE != state) {
            return false;
        }

        pathCallback = callback;

        // A full APK needs no merge, so the callback fires at once on the calling thread with the
        // download path.
        if (UpdateMode.Normal == updateMode) {
            newApkPath = downloadPath;
            state = UpdateState.NONE;
            pathCallback.onPathReady(newApkPath);
        } else if (UpdateMode.Smart == updateMode) {
            // PATCHING makes further applyPatch calls return false until PatchRunnable sets NONE
            // again.
            state = UpdateState.PATCHING;
            newApkPath = downloadDir + "rensaRio_" + appName + ".apk";
            File apkFile = new File(newApkPath);
            // Any older output is removed before the merge writes to the same path.
            if (apkFile.exists()) {
                apkFile.delete();
            }

            new Thread(new PatchRunnable(this)).start();
        } else if (UpdateMode.HotUpdate == updateMode) {

        }

        return true;
    }

    @Override
    public void reset() {
        super.reset();
        // Zeroed so the next download reports from the first percent again.
        lastProgress = 0;
    }
}
