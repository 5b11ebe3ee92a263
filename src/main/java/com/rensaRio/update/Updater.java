/*
 * Static entry point that forwards every call to one lazily created AbstractUpdater, so all
 * callers share the same state and busy flag. Calls must follow the updater's order: downloadPatch
 * is refused until the check has supplied a file to fetch, and either start call returns false
 * while another phase is running.
 */
package com.rensaRio.update;

public class Updater
{
	private static AbstractUpdater instance = null;

	public interface PathCallback {
		void onPathReady(String path);
	}

	public interface StateListener {
		public void onDownloaded();

		public void onStep(int percent);

		public void onDownloadFailed();
	}

	public interface ProgressListener {
		public void onProgress(int errorCode);

		public void onResult(boolean hasUpdate, long fileSize, String bak, String verName,
				int versionCode);
	}

	public static boolean checkUpdate(String appName, String oldApkPath, int versionNo,
			ProgressListener listener) {
		return getUpdater().checkUpdate(appName, oldApkPath, versionNo, listener);
	}

	public static boolean downloadPatch(String downloadDir, StateListener downloadListener) {
		return getUpdater().downloadPatch(downloadDir, downloadListener);
	}

	public static boolean applyPatch(PathCallback pathCallback) {
		return getUpdater().applyPatch(pathCallback);
	}

	private static AbstractUpdater getUpdater() {

		// The updater is chosen from UpdateConstants.platform on first use; since that constant is
		// Android, this builds a PatchUpdater.
		if (instance == null) {
			if (UpdateConstants.platform == UpdateConstants.Platform.Android) {
				instance = new com.rensaRio.ilodoapkpatchlib.PatchUpdater();
			} else if (UpdateConstants.platform == UpdateConstants.Platform.Windows) {
				instance = new com.rensaRio.callback.WindowsUpdater();
			}
		}

		return instance;

	}

	public static void reset() {
		getUpdater().reset();

	}
}
