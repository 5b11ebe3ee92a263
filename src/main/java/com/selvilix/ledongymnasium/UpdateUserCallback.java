/*
 * Handles the server reply to CompleteInfoSubmitListener's update request. On ret 0 it copies
 * gender, height, weight and birthday from the activity's inputs into prefs, opens StartActivity
 * and finishes the screen. On codes 1, 2, 3 and 99, or on an unreadable reply, it shows a toast
 * and sets ready back to true so the form can be resubmitted.
 */
package com.selvilix.ledongymnasium;

import android.content.Intent;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.net.http.request.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateUserCallback extends RequestCallback<String> {
    /**
     * The activity is reached through the listener rather than held directly.
     */
    final CompleteInfoSubmitListener listener;

    UpdateUserCallback(CompleteInfoSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(HttpException httpException, String errorMsg) {
        listener.activity.showToast("数据传输失败");
        listener.activity.ready = true;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseInfo.result);
            String result = jsonObject.getString("ret");
            if ("0".equals(result)) {
                listener.activity.showToast("数据传输成功");
                listener.activity.prefs.putInt("sex", listener.activity.gender);
                // Values are re-read from the input fields when the reply arrives. The birthday is
                // stored with its dashes, unlike the dashless form sent to the server.
                listener.activity.prefs.putString("height", listener.activity
                        .heightInput.getText().toString());
                listener.activity.prefs.putString("weight", listener.activity
                        .weightInput.getText().toString());
                listener.activity.prefs.putString("birthday", listener.activity
                        .birthdayInput.getText().toString());
                Intent intent = new Intent(
                        listener.activity, StartActivity.class);
                listener.activity.startActivity(intent);
                listener.activity.finish();
            }
            // These are separate ifs rather than else-ifs, but ret holds a single value, so at
            // most one branch runs; any unlisted value leaves ready false.
            if ("1".equals(result)) {
                listener.activity.showToast("携带参数错误");
                listener.activity.ready = true;
            }
            if ("2".equals(result)) {
                listener.activity.showToast("用户不存在");
                listener.activity.ready = true;
            }
            if ("3".equals(result)) {
                listener.activity.showToast("请求超时");
                listener.activity.ready = true;
            }
            if ("99".equals(result)) {
                listener.activity.showToast("服务器异常");
                listener.activity.ready = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.activity.ready = true;
        }
    }
}
