/*
 * Handles the update-check result for UpdateManager. When an update exists, it reuses a previously
 * downloaded APK whose version code matches the offer. Otherwise it deletes a stale or unreadable
 * file and offers the download if the announced size fits in free data space. When there is no
 * update, it deletes any cached APK and tells the user. Results and errors are always passed on to
 * the caller's optional callback afterwards.
 */
package com.selvilix.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.rensaRio.update.Updater;
import com.selvilix.ledonmobiledevice.R;

import java.io.File;

class VersionCheckListener implements Updater.ProgressListener {

    final UpdateManager manager;

    VersionCheckListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(boolean hasUpdate, long fileSize, String bak, String verName, int versionCode) {
        if (hasUpdate) {
            // 有更新
            long freeSize = StorageUtils.getAvailableStorage();
            String apkPath = PatchDirectory.getPatchDirectory() +
                    "rensaRio_" +
                    this.manager.appId +
                    ".apk";
            File apkFile = new File(apkPath);

            if (apkFile.exists()) {
                // A file the package manager cannot parse yields null and is treated like an
                // outdated one.
                PackageInfo packageInfo = manager.activity.getPackageManager().
                        getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (null != packageInfo) {
                    if (packageInfo.versionCode == versionCode) {
                        this.manager.downloadedApkPath = apkPath;
                        this.manager.showLatestVersionDialog();
                    } else {
                        apkFile.delete();

                        // Equal sizes also count as too large: with 40,000,000 free bytes, a
                        // 40,000,000-byte download shows the short-of-disk dialog.
                        if (fileSize >= freeSize) {
                            this.manager.showMessageDialog(this.manager.activity.getString(R.string.shortOfDisk));
                        } else {
                            this.manager.showUpdateDialog(fileSize, bak, verName);
                        }
                    }
                } else {
                    apkFile.delete();

                    if (fileSize >= freeSize) {
                        this.manager.showMessageDialog(this.manager.activity.getString(R.string.shortOfDisk));
                    } else {
                        this.manager.showUpdateDialog(fileSize, bak, verName);
                    }
                }
            } else {
                if (fileSize >= freeSize) {
                    this.manager.showMessageDialog(this.manager.activity.getString(R.string.shortOfDisk));
                } else {
                    this.manager.showUpdateDialog(fileSize, bak, verName);
                }
            }
        } else {
            //无更新，删除已下载的安装包
            String apkPath = PatchDirectory.getPatchDirectory() +
                    "rensaRio_" +
                    this.manager.appId +
                    ".apk";
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                apkFile.delete();
            }

            Toast.makeText(this.manager.activity, R.string.noUpdateNecessary, Toast.LENGTH_LONG).show();
        }

        if (null != this.manager.callback) {
            this.manager.callback.onResult(hasUpdate, fileSize, bak, verName, versionCode);
        }
    }

    @Override
    public void onProgress(int errorCode) {
        Log.e(this.manager.logTag, "check version failed, error code is " + errorCode);

        // -1 is the code PatchUpdater uses for a failed request or unreadable response. Server ret
        // values other than 0 and 5 arrive unchanged and are only logged here.
        if (-1 == errorCode) {
            Toast.makeText(this.manager.activity, R.string.netError, Toast.LENGTH_LONG).show();
        }

        if (null != this.manager.callback) {
            this.manager.callback.onProgress(errorCode);
        }
    }
}
