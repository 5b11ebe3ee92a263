/*
 * Task posted to the handler that shows the toast for an unknown error that stopped playback.
 */
package com.selvilix.page;

class UnknownErrorTask implements Runnable{
	final VideoActivity activity;
	
	UnknownErrorTask(VideoActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void run() {
		activity.showToast("发生未知错误,视频播放停止");
	}
}
