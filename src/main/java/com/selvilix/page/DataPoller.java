/*
 * Runs the treadmill poll, which reposts itself. Each run reads speed, distance and a time string
 * from BikeConnector and shows them. It also reports moving (6) or stopped (7) to the handler
 * unless the buffer dialog is showing. It reposts itself every refreshIntervalMs and stops once
 * mediaPlayer is null.
 */
package com.selvilix.page;

import com.lorvitix.ble.BikeConnector;

class DataPoller implements Runnable{
	
	 final VideoActivity activity;
	 
	 DataPoller(VideoActivity activity){
		 this.activity=activity;
	 }

	@Override
	public void run() {
		// Any exception skips the repost, so polling ends silently.
		try{
			if(activity.mediaPlayer!=null){  //if play  is active
				double rawSpeed=BikeConnector.getStatusByte8();
		        double rawDistance=BikeConnector.getStatusWord();
		        String time=BikeConnector.getVersionString();
		        // Raw speed is in tenths and raw distance in thousandths; for example, 125 shows
		        // as 12.5 and 2500 shows as 2.50.
		        double speed=rawSpeed/10;
		        double distance=rawDistance/1000.0;
		        if(!activity.bufferDialog.isShowing()){
		        	if(speed>0){
		            	activity.handler.sendEmptyMessage(6);
		            }else{
		        	    activity.handler.sendEmptyMessage(7);
		            }
		        }						
		    	activity.speedView.setText(activity.speedFormat.format(speed));
		    	activity.distanceView.setText(activity.percentFormat.format(distance));	
		    	activity.timeView.setText(time);  
		    	activity.handler.postDelayed(this, VideoActivity.refreshIntervalMs);
			}
		}catch(Exception e){}
	}

	
}
