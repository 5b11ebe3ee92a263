/*
 * Handles the server reply to a profile update for PersonalCenterFragment. Every path except an
 * unlisted ret value sets canSubmit back to true, which allows another submission. A "0" reply
 * also copies the head image index, sex and the form's text fields into userStore.
 */
package com.selvilix.page;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.net.http.request.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileUpdateCallback extends RequestCallback<String> {
    final PersonalCenterFragment owner;

    ProfileUpdateCallback(PersonalCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(HttpException error, String message) {
        this.owner.showToast("修改信息失败");
        this.owner.canSubmit = true;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            // A body that is not JSON, or that has no "ret" string, throws JSONException. That
            // exception is caught below and still re-enables submitting.
            JSONObject result = new JSONObject(response.result);
            String ret = result.getString("ret");
            if ("0".equals(ret)) {
                this.owner.showToast("修改信息成功");
                this.owner.userStore.putInt("imgId", this.owner.headImageIndex);
                this.owner.userStore.putInt("sex", this.owner.sex);
                // The texts are read from the edit fields when the reply arrives, so any edits
                // made while the request was pending are what gets stored.
                this.owner.userStore.putString("nickname", this.owner.nameEdit.getText().toString());
                this.owner.userStore.putString("height", this.owner.heightEdit.getText().toString());
                this.owner.userStore.putString("weight", this.owner.weightEdit.getText().toString());
                this.owner.userStore.putString("birthday", this.owner.birthdayEdit.getText().toString());
                this.owner.userStore.putString("email", this.owner.emailEdit.getText().toString());
                this.owner.canSubmit = true;
            }
            if ("1".equals(ret)) {
                this.owner.showToast("携带参数错误");
                this.owner.canSubmit = true;
            }
            if ("2".equals(ret)) {
                this.owner.showToast("用户不存在");
                this.owner.canSubmit = true;
            }
            if ("3".equals(ret)) {
                this.owner.showToast("请求超时");
                this.owner.canSubmit = true;
            }
            // Any ret other than 0, 1, 2, 3 or 99 shows no toast and leaves canSubmit as it was.
            if ("99".equals(ret)) {
                this.owner.showToast("服务器异常");
                this.owner.canSubmit = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.owner.canSubmit = true;
        }
    }
}
