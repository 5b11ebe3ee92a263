/*
 * Acts on SMS SDK events that arrive as Messages, with the event in arg1, the result in arg2 and
 * the payload in obj. A completed code check calls submitRegistration, and other completed events
 * only show a toast. A result that is not complete prints obj as a Throwable and reports a wrong
 * code.
 */
package com.selvilix.ledongymnasium;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.SMSSDK;

class RegisterHandler extends Handler {
	private final RegisterActivity activity;
	
	RegisterHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if(result == SMSSDK.RESULT_COMPLETE) {
			switch (event) {
			// 提交验证成功
			case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:// 验证码正确时的事件
				activity.submitRegistration();
				break;
			case SMSSDK.EVENT_GET_VERIFICATION_CODE:// 返回正确的结果
				activity.showToast("验证码已经发送");
				break;
			case SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES:// 获取国家列表成功
				activity.showToast("获取国家列表成功");
				break;
			}
		} else {
			((Throwable) data).printStackTrace();
			activity.showToast("验证码错误");
		}
	}
}
