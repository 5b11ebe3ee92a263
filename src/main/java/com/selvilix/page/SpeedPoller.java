/*
 * Runs the exercise-bike poll. Each run reads speed, distance and a seconds count from
 * BikeConnector. Unless the buffer dialog is showing, it reports moving (6) or stopped (7), and it
 * reposts itself every refreshIntervalMs while mediaPlayer exists.
 */
package com.selvilix.page;

import com.lorvitix.ble.BikeConnector;

class SpeedPoller implements Runnable {
	
	 final VideoActivity activity;
	 
	 SpeedPoller(VideoActivity activity){
		 this.activity=activity;
	 }

	@Override
	public void run() {
		try{
			if(activity.mediaPlayer!=null){  //if play activity is active
				double rawSpeed=BikeConnector.getNormalWord1();
		        String time=""+BikeConnector.getNormalWord3()+"秒";
		        double rawDistance=BikeConnector.getNormalWord2();
		        double speed=rawSpeed/100;
		        double distance=rawDistance/100.0;
		        if(!activity.bufferDialog.isShowing()){
		        	if(speed>0){
		        		// The first speed above zero clears needsCommand, which ends
		        		// HeartbeatSender and switches sendStartCommand to its second frame.
		        		if(activity.needsCommand){
					          activity.needsCommand=false;
				        }
		            	activity.handler.sendEmptyMessage(6);
		            }else{
		        	    activity.handler.sendEmptyMessage(7);
		            }
		        }	 	
		    	activity.handler.postDelayed(this, VideoActivity.refreshIntervalMs);
			}
		}catch(Exception e){}
	}

}
