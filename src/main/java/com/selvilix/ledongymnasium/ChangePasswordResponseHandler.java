/*
 * Turns the server's reply to a password-change request into a toast on RegisterActivity, then
 * either closes that screen or lets the user submit again. Only a ret of "0" removes the activity
 * from the application's list and finishes it. A network failure, a JSON parse error, or ret codes
 * 1, 2, 3 or 99 set canSubmit back to true so the form can be sent again.
 */
package com.selvilix.ledongymnasium;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.net.http.request.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePasswordResponseHandler extends RequestCallback<String> {
	private final RegisterActivity activity;
	
	// RegisterActivity为修改密码提供activity支持
	ChangePasswordResponseHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(HttpException exception, String message) {
		activity.showToast("修改密码失败");
		activity.canSubmit = true;
	}

	@Override
	public void onSuccess(ResponseInfo<String> response) {
		try {
			JSONObject json = new JSONObject(response.result);
			// getString throws JSONException when "ret" is absent, which sends control to the
			// catch below and re-enables submit.
			String ret = json.getString("ret");
			if ("0".equals(ret)) {
				activity.showToast("修改密码成功");
				activity.application.removeActivity(activity);
				activity.finish();
			} else if ("1".equals(ret)) {
				activity.showToast("携带参数错误");
				activity.canSubmit = true;
			} else if ("2".equals(ret)) {
				activity.showToast("用户名不能为空");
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
