package com.rensaRio.update;

class PatchTask implements Runnable {
	final AbstractUpdater owner;

	PatchTask(AbstractUpdater pOwner) {
		owner = pOwner;
	}

	public void run() {

		if (owner.downloadFile(owner.localMd5, owner.fullUrl)) {
			owner.onDownloadResult(true, owner.fullUrl);
		} else {
			owner.onDownloadResult(false, "");
		}

		owner.state = UpdateConstants.UpdateState.NONE;
	}
}
