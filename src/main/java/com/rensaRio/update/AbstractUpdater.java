/*
 * Drives a two-phase update: checkUpdate posts a signed request on a background CheckTask, then
 * downloadPatch fetches the file on a PatchTask, with subclasses handling results through
 * onCheckResult, onDownloadResult, onDownloadProgress and applyPatch. The state field acts as a
 * single busy flag: both phases only start from NONE, and the tasks set it back to NONE before
 * reporting, so a check and a download never run at once. String fields use "-1" to mean unset,
 * and reset restores that marker.
 */
package com.rensaRio.update;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AbstractUpdater {

	public UpdateConstants.UpdateState state = UpdateConstants.UpdateState.NONE;
	public String oldApkPath = "-1";
	public String newApkPath = "-1";
	protected String downloadDir = "-1";
	public String downloadPath = "-1";
	protected String fileUrl = "-1";
	protected String fileName = "-1";
	protected String appName = "-1";
	protected UpdateConstants.UpdateMode updateMode = UpdateConstants.UpdateMode.Normal;

	public Updater.ProgressListener progressListener;

	public Updater.StateListener downloadListener;

	public Updater.PathCallback pathCallback;

    public boolean checkUpdate(String appName, String oldApkPath, int versionNo, Updater.ProgressListener listener) {

		if (this.state == UpdateConstants.UpdateState.NONE) {
			this.appName = appName;
			this.oldApkPath = oldApkPath;
			this.state = UpdateConstants.UpdateState.CHECHING;
			this.progressListener = listener;

			long ts = System.currentTimeMillis();

			int type = 0;
			if (versionNo == -1) {
				type = 1;
				versionNo = 0;
			}

			// With versionNo -1 the request sends verNo=0&type=1, and the sign is computed after
			// that adjustment, over appName+"0"+"1"+ts plus a fixed suffix, so the server can
			// recompute it from the same fields it receives.
			this.requestParams = "appName=" + appName + "&verNo=" + versionNo + "&time=" + ts + "&type=" + type
					+ "&sign="
					+ md5(appName + versionNo + type + ts + "SIGN_SECRET_PLACEHOLDER");

			new Thread(new CheckTask(this)).start();
			return true;
		}

		return false;
	}

	String serverUrl = System.getProperty("ledon.server", "http://203.0.113.10:8080") + "/updateVersion";
	String requestParams = "-1";

	protected abstract void onCheckResult(boolean successed, String result);

	public boolean downloadPatch(String downloadDir, Updater.StateListener downloadListener) {

		if (this.state == UpdateConstants.UpdateState.NONE) {
			this.downloadListener = downloadListener;
			// fileUrl and fileName must already hold real values; otherwise the download is
			// refused and state stays NONE.
			if (fileUrl == "-1" || fileName == "-1") {
				return false;
			} else {
				this.state = UpdateConstants.UpdateState.DOWNLOAD;

				this.downloadDir = downloadDir;
				// No separator is added, so downloadDir must end with one: "/sdcard/dl/" and
				// "p.patch" give "/sdcard/dl/p.patch".
				this.downloadPath = downloadDir + fileName;

				new Thread(new PatchTask(this)).start();
				return true;
			}
		}

		return false;
	}

	protected abstract void onDownloadResult(boolean successed, String result);

	public abstract boolean applyPatch(Updater.PathCallback pathCallback);

    /**
     * Listeners and pathCallback are not cleared; only the state and request fields return to
     * their defaults.
     */
    public void reset() {
		state = UpdateConstants.UpdateState.NONE;
		oldApkPath = "-1";
		newApkPath = "-1";
		downloadDir = "-1";
		downloadPath = "-1";
		fileUrl = "-1";
		fileName = "-1";
		updateMode = UpdateConstants.UpdateMode.Normal;
		requestParams = "-1";
		appName = "-1";
	}

	protected String md5(String str) {
		try {

			java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
			byte[] bs = md5.digest(str.getBytes("UTF-8"));
			java.lang.StringBuilder result = new java.lang.StringBuilder();
			for (byte b : bs) {
				// %2h prints the int's hash, which for an Integer is the value itself, in hex
				// padded to two characters; byte 0x0A gives " a", which becomes "0a" below. The
				// method returns null if hashing fails.
				result.append(String.format("%2h", b & 0xFF));
			}
			return result.toString().replace(' ', '0').toLowerCase();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * @param downLoadUrl
	 *            下载地址
	 * @param fileSavePath
	 *            文件存储路径
	 */
	protected boolean downloadFile(String downLoadUrl, String fileSavePath) {
		boolean isSucceed = false;
		OutputStream output = null;
		// 创建一个文件对象用来存放下载的文件
		File file = new File(fileSavePath);
		if (!file.exists())
			try {

				file.createNewFile();

			} catch (IOException e2) {
				e2.printStackTrace();
				return false;
			}
		BufferedInputStream bis = null;

		// 下载文件的连接对象
		HttpURLConnection connection = null;
		try {
			URL url = new URL(downLoadUrl);
			// 打开连接
			connection = (HttpURLConnection) url.openConnection();
			// 开始连接
			connection.connect();
			// 获取输入流
			bis = new BufferedInputStream(connection.getInputStream());
			// 实例化一个输出流
			output = new BufferedOutputStream(new FileOutputStream(file));
			// 声明一个数组，用来存放读取的数据
			byte[] bytes = new byte[1024 * 2];

			int length = 0;
			long total = 0;
			// total is cumulative, so onDownloadProgress receives the byte count so far, not the
			// chunk size; a 5000-byte file read in full chunks reports 2048, 4096, then 5000.
			while ((length = bis.read(bytes)) != -1) {
				// 写入本次读取的字节
				output.write(bytes, 0, length);
				total += length;
				// 调用进度条
				onDownloadProgress(total);
			}
			// 将缓存在内存的数据写入到文件中
			output.flush();
			// 关闭输入流
			bis.close();
			// Only reached once the whole body has been written and flushed; any exception leaves
			// the result false.
			isSucceed = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (output != null) {
					output.close();
				}

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// 断开连接
			if (connection != null) {
				connection.disconnect();
			}
		}
		return isSucceed;
	}

	protected abstract void onDownloadProgress(long total);

}
