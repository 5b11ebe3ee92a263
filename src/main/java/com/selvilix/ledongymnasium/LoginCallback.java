/*
 * Handles the login reply for LoginActivity. On ret 0 it saves the auto-login and
 * remember-password choices and copies the profile from the first element of allusers into prefs.
 * It then opens CompleteInfoActivity when height, weight or birthday is missing, and StartActivity
 * otherwise. Every other listed ret code shows a matching toast, and these failure paths set
 * loginIdle back to true so the user can try again. The captured name and passwords are used only
 * to build the remembered personInfo entry.
 */
package com.selvilix.ledongymnasium;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;
import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;
import com.net.http.request.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback extends RequestCallback<String> {
    private final String userName;
    private final String passwordMd5;
    /**
     * Written back into personInfo instead of passwordMd5 when useSavedPassword is still true.
     */
    private final String savedPassword;
    final LoginActivity activity;

    LoginCallback(LoginActivity activity, String userName, String passwordMd5, String savedPassword) {
        this.activity = activity;
        this.userName = userName;
        this.passwordMd5 = passwordMd5;
        this.savedPassword = savedPassword;
    }

    @Override
    public void onFailure(HttpException httpException, String errorMsg) {
        activity.showToast("登录失败");
        activity.loginIdle = true;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            String result = jsonObject.getString("ret");
            if ("0".equals(result)) {
                activity.showToast("登录成功");

                // Auto-login takes precedence: when it is on, only the login flag is written and
                // personInfo is left as it was.
                if (activity.autoLoginAllowed) {
                    activity.prefs.putInt("login", 1);
                } else {
                    activity.prefs.putInt("login", 0);

                    if (activity.rememberAllowed) {
                        // With remember on, personInfo becomes userName/passwordMd5. The exception
                        // is when an entry already exists and useSavedPassword is still set; then
                        // savedPassword is written instead.
                        if (TextUtils.isEmpty(activity.prefs.getString("personInfo"))) {
                            activity.prefs.putString("personInfo", userName + "/" + passwordMd5);
                        } else {
                            if (activity.useSavedPassword) {
                                activity.prefs.putString("personInfo", userName + "/" + savedPassword);
                            } else {
                                activity.prefs.putString("personInfo", userName + "/" + passwordMd5);
                            }
                        }
                    } else {
                        // With remember off, an existing entry is blanked rather than removed.
                        if (activity.prefs.getString("personInfo") != null) {
                            activity.prefs.putString("personInfo", "");
                        }
                    }
                }

                // Only the first user object is read. A missing array or field throws
                // JSONException, which the catch below handles by re-enabling login.
                JSONArray jsonArray = jsonObject.getJSONArray("allusers");
                JSONObject obj = jsonArray.getJSONObject(0);
                int id = obj.getInt("userinforUserId");
                String imgIdStr = obj.getString("userinforHeadImages");
                String nickname = obj.getString("userinforNickname");
                int sex = obj.getInt("userinforSex");
                int height = obj.getInt("userinforHeight");
                int weight = obj.getInt("userinforWeight");
                String birthday = obj.getString("userinforBirth");
                String email = obj.getString("userinforEmail");
                activity.prefs.putInt("userId", id);
                // Empty or zero values are skipped, so any values already stored under these keys
                // survive.
                if (!TextUtils.isEmpty(imgIdStr)) {
                    int imgId = Integer.parseInt(imgIdStr);
                    activity.prefs.putInt("imgId", imgId);
                }
                if (!TextUtils.isEmpty(nickname)) {
                    activity.prefs.putString("nickname", nickname);
                }
                activity.prefs.putInt("sex", sex);
                if (height != 0) {
                    activity.prefs.putString("height", height + "");
                }
                if (weight != 0) {
                    activity.prefs.putString("weight", weight + "");
                }
                if (!TextUtils.isEmpty(birthday)) {
                    activity.prefs.putString("birthday", birthday);
                }
                if (!TextUtils.isEmpty(email)) {
                    activity.prefs.putString("email", email);
                }

                Intent intent = new Intent();
                // A zero height, a zero weight or an empty birthday counts as incomplete; for
                // example, height 170 with weight 0 sends the user to CompleteInfoActivity.
                if (!(height != 0 && weight != 0 && !TextUtils.isEmpty(birthday))) {
                    intent.setClass(activity, CompleteInfoActivity.class);
                } else {
                    intent.setClass(activity, StartActivity.class);
                }
                activity.startActivity(intent);
                activity.app.finishAll();
            } else if ("1".equals(result)) {
                activity.showToast("携带参数错误");
                activity.loginIdle = true;
            } else if ("2".equals(result)) {
                activity.showToast("用户名不存在");
                activity.loginIdle = true;
            } else if ("3".equals(result)) {
                activity.showToast("请求超时");
                activity.loginIdle = true;
            } else if ("4".equals(result)) {
                activity.showToast("账户名和密码为空");
                activity.loginIdle = true;
            } else if ("5".equals(result)) {
                activity.showToast("密码不正确");
                activity.loginIdle = true;
            } else if ("99".equals(result)) {
                activity.showToast("服务器异常");
                activity.loginIdle = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.loginIdle = true;
        }
    }
}
