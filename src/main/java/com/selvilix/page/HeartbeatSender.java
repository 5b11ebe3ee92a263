/*
 * Sends the status frame every refreshIntervalMs while a player exists and needsCommand is true;
 * once SpeedPoller clears that flag, the task stops reposting.
 */
package com.selvilix.page;

class HeartbeatSender implements Runnable{
	
	final VideoActivity activity;
	
	HeartbeatSender(VideoActivity activity){
		this.activity=activity;
	}

	@Override
	public void run() {
		if(activity.mediaPlayer!=null){
			if(activity.needsCommand){
				activity.sendStatusCommand();
				activity.handler.postDelayed(this,VideoActivity.refreshIntervalMs);
            }
		}	
	}

	
}
