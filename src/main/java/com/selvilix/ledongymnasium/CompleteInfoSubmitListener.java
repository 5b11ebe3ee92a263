/*
 * Validates the height, weight and birthday typed on CompleteInfoActivity and, if all pass, posts
 * a signed update-user request whose reply UpdateUserCallback handles. The activity's ready flag
 * blocks double submission. It is cleared on entry and set back on every validation failure, and
 * the callback sets it again on a failed or rejected reply. While a request is pending, taps do
 * nothing, and without network only a toast is shown.
 */
package com.selvilix.ledongymnasium;

import android.text.TextUtils;
import android.view.View;

import com.net.http.request.client.RequestMethod;
import com.selvilix.util.Md5Utils;
import com.selvilix.util.SystemUtils;

class CompleteInfoSubmitListener implements View.OnClickListener {

    final CompleteInfoActivity activity;

    CompleteInfoSubmitListener(CompleteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        if (SystemUtils.isNetworkAvailable(activity)) {
            // ready is false while an earlier submit still waits for its reply, so repeated taps
            // are ignored.
            if (activity.ready) {
                activity.ready = false;
                // A fresh parameter set for each attempt keeps fields from an earlier try out of
                // this request.
                activity.requestParams = new com.net.http.request.RequestParams();

                // Checks run in order and stop at the first failure. Empty fields are checked
                // first. Then height must be 50 to 245 and weight 40 to 250, both inclusive.
                // Finally the birthday must match birthdayPattern, must not be 0000-00-00 and must
                // lie before today.
                if (TextUtils.isEmpty(activity.heightInput.getText().toString())) {
                    activity.showToast("身高不能为空");
                    activity.ready = true;
                } else if (TextUtils.isEmpty(activity.weightInput.getText().toString())) {
                    activity.showToast("体重不能为空");
                    activity.ready = true;
                } else if (TextUtils.isEmpty(activity.birthdayInput.getText().toString())) {
                    activity.showToast("生日不能为空");
                    activity.ready = true;
                } else if (!(Integer.parseInt(activity.heightInput.getText().toString()) >= 50
                        && Integer.parseInt(activity.heightInput.getText().toString()) <= 245)) {
                    activity.showToast("身高不符合规范");
                    activity.ready = true;
                } else if (!(Integer.parseInt(activity.weightInput.getText().toString()) >= 40
                        && Integer.parseInt(activity
                        .weightInput.getText().toString()) <= 250)) {
                    activity.showToast("体重不符合规范");
                    activity.ready = true;
                } else if (!activity.birthdayInput.getText().toString().matches(activity.birthdayPattern)) {
                    activity.showToast("生日不符合规范");
                    activity.ready = true;
                } else if ("0000-00-00".equals(activity.birthdayInput.getText().toString())) {
                    activity.showToast("生日不符合规范");
                    activity.ready = true;
                } else if (SystemUtils.isDateBeforeToday(activity.birthdayInput.getText().toString())) {
                    // The birthday is sent with its dashes removed, so 1990-05-12 becomes
                    // 19900512, and the same digits go into the signature.
                    String str = "";
                    String[] strArray = activity.birthdayInput.getText().toString().split("-");
                    for (int i = 0; i < strArray.length; i++) {
                        str += strArray[i];
                    }
                    // Fields this screen does not edit are sent as empty strings.
                    activity.requestParams.addParam("userinforNickname", "");
                    activity.requestParams.addParam("userinforUserId", activity.userId + "");
                    activity.requestParams.addParam("userinforHeadImages", "");
                    activity.requestParams.addParam("userinforMobile", "");
                    activity.requestParams.addParam("userinforEmail", "");
                    activity.requestParams.addParam("userinforSex", activity.gender + "");
                    activity.requestParams.addParam("userinforHeight", activity
                            .heightInput.getText().toString());
                    activity.requestParams.addParam("userinforWeight", activity
                            .weightInput.getText().toString());
                    activity.requestParams.addParam("userinforBirth", str);
                    // 获取当前的系统时间
                    long time = System.currentTimeMillis() / 1000;
                    activity.requestParams.addParam("time", time + "");
                    // 计算请求签名
                    String mdString = Md5Utils.md5(activity.userId + str + activity
                            .gender + activity.weightInput.getText().toString()
                            + activity.heightInput.getText().toString()
                            + time + "SIGN_SECRET_PLACEHOLDER");
                    // sign is the MD5 of userId, the dashless birthday, gender, weight, height,
                    // the second-resolution time and a fixed trailing string, joined in that
                    // order. The same time value is also sent as the time parameter, and changing
                    // the order or the text form of any part changes the hash.
                    activity.requestParams.addParam("sign", mdString);
                    // The base URL comes from the ledon.server system property, with a built-in
                    // fallback, and the request goes to /updateUser.
                    activity.httpClient.send(RequestMethod.HttpMethod.POST,
                            System.getProperty("ledon.server", "http://203.0.113.10:8080") + "/updateUser", activity
                                    .requestParams, new UpdateUserCallback(this));
                } else {
                    // Reached when the birthday is well formed but not before today.
                    activity.showToast("当前生日不符合规范");
                    activity.ready = true;
                }
            }
        } else {
            // Without network, ready is left untouched, so a later tap can still submit.
            activity.showToast("当前网络不可用，请确保网络连接通畅");
        }
    }
}
