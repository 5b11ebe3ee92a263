/*
 * Downloads owner.fileUrl to owner.downloadPath on a worker thread, then reports the saved path on
 * success or an empty string on failure.
 */
package com.rensaRio.update;

class PatchTask implements Runnable {
	final AbstractUpdater owner;

	PatchTask(AbstractUpdater pOwner) {
		owner = pOwner;
	}

	public void run() {
		boolean downloaded = owner.downloadFile(owner.fileUrl, owner.downloadPath);
		// Idle before the result goes out: the listener applies the patch as soon as it hears it.
		owner.state = UpdateConstants.UpdateState.NONE;

		if (downloaded) {
			owner.onDownloadResult(true, owner.downloadPath);
		} else {
			owner.onDownloadResult(false, "");
		}
	}
}
