/*
 * Forwards each SMS SDK callback to the activity's handler as a Message, with the event in arg1,
 * the result in arg2 and the data in obj.
 */
package com.selvilix.ledongymnasium;

import android.os.Message;

import cn.smssdk.EventHandler;

class SmsEventHandler extends EventHandler {
	private final RegisterActivity activity;
	
	SmsEventHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterEvent(int event, int result, Object data) {
		Message msg = new Message();
		msg.arg1 = event;
		msg.arg2 = result;
		msg.obj = data;
		activity.handler.sendMessage(msg);
	}
}
