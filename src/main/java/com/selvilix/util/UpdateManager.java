/*
 * Drives the in-app update flow and holds the state its helper listeners share. checkVersion sends
 * the installed APK path and version code to Updater.checkUpdate, and VersionCheckListener then
 * shows one of the dialogs built here. UpdateConfirmListener starts the download, DownloadListener
 * applies it, and SignUrlListener hands the final APK to SignatureChecker, whose outcome
 * UpdateMessageHandler shows. Those helpers replace and dismiss the single progressDialog field in
 * turn.
 */
package com.selvilix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.rensaRio.update.Updater;
import com.rensaRio.update.Updater.PathCallback;
import com.rensaRio.update.Updater.ProgressListener;
import com.rensaRio.update.Updater.StateListener;
import com.selvilix.application.MineApplication;
import com.selvilix.ledonmobiledevice.R;

public class UpdateManager {

    /**
     * Only one progress dialog exists at a time; each step dismisses and nulls the previous one
     * before creating its own.
     */
    protected ProgressDialog progressDialog;
    protected int versionCode;
    protected String packageName = "-1";
    Activity activity;
    ProgressListener callback;

    //日志tag，区分日志来源
    String logTag = "Nexora-update";
    String appId = "-1";
    /**
     * Stays "-1" until VersionCheckListener finds an already downloaded APK with the offered
     * version code.
     */
    String downloadedApkPath = "-1";

    private ProgressListener versionCheckListener = new VersionCheckListener(this);

    StateListener downloadListener = new DownloadListener(this);

    PathCallback signUrlListener = new SignUrlListener(this);

    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper. An
     * UpdateManager must therefore be created on a thread that has one, and SignatureChecker's
     * results are handled on that thread.
     */
    Handler handler = new UpdateMessageHandler(this);

    public UpdateManager(Activity activity, String appId, String packageName) {
        this.activity = activity;
        this.appId = appId;
        this.packageName = packageName;
    }

    /**
     * 手动版本检测
     * @param callback 检测结果回调，可为null
     */
    public void checkVersion(ProgressListener callback) {
        Toast.makeText(activity, R.string.checking, Toast.LENGTH_LONG).show();

        this.callback = callback;

        // When the package is not installed, "-1" is passed as the old APK path and -1 as the
        // version code.
        String oldApkPath = "-1";

        if (isPackageInstalled(packageName)) {
            // 包已经安装
            PackageInfo packageInfo = null;
            PackageManager packageManager = this.activity.getPackageManager();

            try {
                // 通过包名来获取版本号
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e(logTag, e.getMessage());
            }

            // 增量更新以已安装的apk为旧包，因此传给更新器的是它的路径
            oldApkPath = packageInfo.applicationInfo.sourceDir;
            versionCode = packageInfo.versionCode;
        } else {
            versionCode = -1;
        }

        Updater.checkUpdate(this.appId, oldApkPath, versionCode, versionCheckListener);
    }

    final void showUpdateDialog(long fileSize, String bak, String verName) {
        String apkSize;

        // Sizes below 1,048,576 bytes show in KB and larger ones in MB, both with two decimals:
        // 524288 gives 512.00KB and 3145728 gives 3.00MB.
        if (fileSize < 1024 * 1024) {
            apkSize = String.format("%.2fKB", fileSize / 1024f);
        } else {
            apkSize = String.format("%.2fMB", fileSize / 1048576f);
        }

        String dialogMsg = activity.getString(R.string.updateContent, verName, apkSize, bak);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(dialogMsg);
        builder.setTitle(R.string.notice);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_sure, new UpdateConfirmListener(this));
        builder.setNegativeButton(R.string.button_cancel, new UpdateCancelListener(this));
        builder.show();
    }

    final void showLatestVersionDialog() {
        String message = activity.getString(R.string.lastVersionHasFound);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(R.string.notice);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_sure, new StartClickListener(this));
        builder.setNegativeButton(R.string.button_cancel, new IgnoreClickListener(this));
        builder.show();
    }

    void showMessageDialog(String dialogMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(dialogMsg);
        builder.setTitle(R.string.notice);
        builder.setPositiveButton(R.string.button_sure, new DismissClickListener(this));
        builder.show();
    }

    /**
     * A package counts as installed only if it has a launch intent, so an installed package
     * without a launcher activity is treated as absent. The lookup uses MineApplication's
     * instance, which must already exist.
     */
    private boolean isPackageInstalled(String packageName) {
        final PackageManager packageManager = MineApplication.getInstance().getPackageManager();// 获取packagemanager
        final Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        return intent != null;
    }

    /**
     * Runs off the UI thread. It installs the APK when the package is not installed, or when both
     * signatures are non-empty and equal. It posts what 1 after an install and -1 when a signature
     * is missing or different.
     */
    class SignatureChecker extends Thread {

        private String apkPath;
        private String apkSignature;
        private String installedSignature;

        public SignatureChecker(String apkPath) {
            this.apkPath = apkPath;
        }

        @Override
        public void run() {
            super.run();

            Message msg = new Message();

            // 已安装时需先校验新apk与已安装应用的签名是否一致
            if (isPackageInstalled(packageName)) {
                apkSignature = SignatureUtils.getApkSignature(apkPath);
                installedSignature = SignatureUtils.getInstalledSignature(activity, packageName);
                // A null from either lookup counts as failure, so no install happens.
                if (TextUtils.isEmpty(apkSignature) || TextUtils.isEmpty(installedSignature)) {
                    msg.what = -1;
                } else {
                    if (apkSignature.equals(installedSignature)) {
                        msg.what = 1;

                        //安装apk
                        PackageUtils.installApk(activity, apkPath);
                    } else {
                        msg.what = -1;
                    }
                }
            } else {
                msg.what = 1;

                PackageUtils.installApk(activity, apkPath);
            }

            handler.sendMessage(msg);
        }
    }
}
