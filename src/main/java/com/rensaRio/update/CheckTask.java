/*
 * Runs the update check off the caller's thread: posts the owner's request to serverUrl and
 * reports success unless HttpPoster returned its "-1" failure marker.
 */
package com.rensaRio.update;

class CheckTask implements Runnable {

	final AbstractUpdater owner;

	CheckTask(AbstractUpdater pOwner) {
		owner = pOwner;
	}

	public void run() {
		String res = HttpPoster.post(owner.serverUrl, owner.requestParams);
		// Idle before the result goes out, so a download can start as soon as it is offered.
		owner.state = UpdateConstants.UpdateState.NONE;

		if (res == "-1") {
			owner.onCheckResult(false, res);
		} else {
			owner.onCheckResult(true, res);
		}
	}
}
