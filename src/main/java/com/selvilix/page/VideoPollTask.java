/*
 * While the activity's media player exists, this task calls sendStartCommand every
 * refreshIntervalMs and clears needsCommand after the first call. A null player ends the loop.
 */
package com.selvilix.page;

// 定时任务
class VideoPollTask implements Runnable {
    final VideoActivity activity;

    VideoPollTask(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mediaPlayer != null) {
            activity.sendStartCommand();
            if (activity.needsCommand) {
                activity.needsCommand = false;
            }
            activity.handler.postDelayed(this, VideoActivity.refreshIntervalMs);
        }
    }
}
