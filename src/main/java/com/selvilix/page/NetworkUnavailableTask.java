/*
 * Task posted to the handler that shows the no-network toast.
 */
package com.selvilix.page;

class NetworkUnavailableTask implements Runnable {
	final VideoActivity activity;
	
	NetworkUnavailableTask(VideoActivity activity){
		this.activity=activity;
	}

	@Override
	public void run() {
		activity.showToast("当前网络不可用，请确保网络连接通畅");		
	}
}
