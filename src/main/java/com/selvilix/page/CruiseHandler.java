/*
 * Turns message codes 1 to 5 into Bluetooth status toasts on the cruise screen: search failed,
 * connect failed, connected, disconnected and Bluetooth off. Codes 4 and 5 also close the screen,
 * and any other code is ignored.
 */
package com.selvilix.page;

import android.os.Handler;
import android.os.Message;

class CruiseHandler extends Handler{
	
   final CruiseActivity activity;
 
   CruiseHandler(CruiseActivity activity){
	   this.activity=activity;
   }

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
	
		  case 1:
			  activity.showToast("搜索失败，请确认设备蓝牙是否可用或已被占用");
			  break;
		  case 2:    
			  activity.showToast("连接蓝牙失败，请确认是否和设备距离过远");
			  break;
		  case 3:    	
			  activity.showToast("蓝牙连接成功");
		      break;
		  case 4:      //disconnected
			  activity.showToast("蓝牙已断开");	      
		      activity.finish();
		      break;
		  case 5: 
			  activity.showToast("蓝牙已关闭");
			  activity.finish();
			  break;
		}
		
	}

	
}
