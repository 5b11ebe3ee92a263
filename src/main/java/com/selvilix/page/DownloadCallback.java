package com.selvilix.page;

import com.b.a.b.b;
import com.b.a.c.a.d;
import com.b.a.c.e;

/**
 * Keeps the download record under activity.videoKey; a value of 1 makes loadSources play the file
 * locally.
 */
class DownloadCallback extends d {
	final VideoActivity activity;
	
	DownloadCallback(VideoActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void a() {
		 super.a();
	}

	@Override
	public void a(long fileSize, long downloadedSize, boolean show) {
		super.a (fileSize,downloadedSize,show);
		// e.g. 512 of 2048 gives "25.00%". A fileSize of 0 yields Infinity or NaN rather than an
		// exception.
		double percent=(double)downloadedSize/fileSize*100;
	    String status=String.valueOf(activity.percentFormat.format(percent))+"%";
	    activity.downloadView.setText("视频已下载"+status);
		// Once progress arrives, a -1 record becomes 0, so loadSources no longer deletes the file.
		if(activity.downloadRecord.getInt(activity.videoKey)==-1){
			activity.downloadRecord.putInt(activity.videoKey,0);
		}
	}

	@Override
	public void a(e result) {
		activity.downloadRecord.putInt(activity.videoKey, 1);
		activity.downloadView.setText("视频下载成功");
	}

	@Override
	public void a(b e, String msg) {
		// Failure applies the same reset of a -1 record.
		if(activity.downloadRecord.getInt(activity.videoKey)==-1){
			activity.downloadRecord.putInt(activity.videoKey,0);
		}
		activity.downloadView.setText("视频下载失败");
	}
}
