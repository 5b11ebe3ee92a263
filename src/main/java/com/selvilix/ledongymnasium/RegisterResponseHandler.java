/*
 * Handles the server's reply to a registration request sent from RegisterActivity. On ret "0" it
 * records the login and the user id in the activity's helper, opens CompleteInfoActivity and
 * closes every activity the application tracks. On a network failure, a parse error, or codes 1,
 * 2, 3 or 99 it shows a toast and sets canSubmit back to true so the form can be sent again.
 */
package com.selvilix.ledongymnasium;

import android.content.Intent;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.net.http.request.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterResponseHandler extends RequestCallback<String> {
	private final RegisterActivity activity;
	
	RegisterResponseHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(HttpException exception, String message) {
		activity.showToast("注册失败");
		activity.canSubmit = true;
	}

	@Override
	public void onSuccess(ResponseInfo<String> response) {
		try {
			JSONObject json = new JSONObject(response.result);
			String ret = json.getString("ret");
			if ("0".equals(ret)) {
				activity.showToast("注册成功");
				// The login flag and userId are stored before CompleteInfoActivity opens. After
				// that, finishAll runs.
				activity.helper.putInt("login", 1);
				// getInt throws JSONException if the key is missing or not a number, which sends
				// control to the catch below.
				int userId = json.getInt("userinforUserId");
				activity.helper.putInt("userId", userId);
				Intent intent = new Intent(activity, CompleteInfoActivity.class);
				activity.startActivity(intent);
				activity.application.finishAll();
			} else if ("1".equals(ret)) {
				activity.showToast("携带参数错误");
				activity.canSubmit = true;
			} else if ("2".equals(ret)) {
				activity.showToast("用户名已存在");
				activity.canSubmit = true;
			} else if ("3".equals(ret)) {
				activity.showToast("请求超时");
				activity.canSubmit = true;
			} else if ("99".equals(ret)) {
				activity.showToast("服务器异常");
				activity.canSubmit = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activity.canSubmit = true;
		}
	}
}
