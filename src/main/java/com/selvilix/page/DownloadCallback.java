/*
 * Tracks one video download for VideoActivity. Progress updates show a percentage, success sets
 * the video's record to 1, and progress or failure turn a record of -1 into 0. loadSources reads
 * this record, stored under videoKey, to decide whether to keep, delete or play the local file.
 */
package com.selvilix.page;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.net.http.request.callback.RequestCallback;

import java.io.File;

class DownloadCallback extends RequestCallback<File> {
	final VideoActivity activity;
	
	DownloadCallback(VideoActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onStart() {
		 super.onStart();
	}

	@Override
	public void onLoading(long fileSize, long downloadedSize, boolean show) {
		super.onLoading(fileSize,downloadedSize,show);
		// For example, 3,000,000 of 12,000,000 bytes gives 25.0, which shows as "25.00%".
		double percent=(double)downloadedSize/fileSize*100;
	    String status=String.valueOf(activity.percentFormat.format(percent))+"%";
	    activity.downloadView.setText("视频已下载"+status);
		if(activity.downloadRecord.getInt(activity.videoKey)==-1){
			activity.downloadRecord.putInt(activity.videoKey,0);
		}
	}

	@Override
	public void onSuccess(ResponseInfo<File> result) {
		activity.downloadRecord.putInt(activity.videoKey, 1);
		activity.downloadView.setText("视频下载成功");
	}

	@Override
	public void onFailure(HttpException e, String msg) {
		if(activity.downloadRecord.getInt(activity.videoKey)==-1){
			activity.downloadRecord.putInt(activity.videoKey,0);
		}
		activity.downloadView.setText("视频下载失败");
	}
}
