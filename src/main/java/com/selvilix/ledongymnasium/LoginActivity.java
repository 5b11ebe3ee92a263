/*
 * Checks on start whether the user is already logged in and, if so, forwards to
 * CompleteInfoActivity or StartActivity; otherwise it fills in saved credentials. clickButton
 * handles the login, forgot-password and register buttons: login validates the input, builds a
 * signed POST request and hands the reply to LoginCallback. Idle flags stop repeated taps from
 * sending twice or opening extra screens, and onRestart clears the two screen flags.
 */
package com.selvilix.ledongymnasium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.net.http.request.client.RequestMethod;
import com.selvilix.application.MineApplication;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.Md5Utils;
import com.selvilix.util.PreferenceHelper;
import com.selvilix.util.SystemUtils;

/**
 * 利用本地缓存去针对用户是否要自动登录执行不同的操作
 * 
 */
public class LoginActivity extends Activity {

	private EditText account_Input, password_Input;

	private com.net.http.HttpClient mHttpClient;

	private com.net.http.request.RequestParams mRequestParams;

	PreferenceHelper prefs;

	MineApplication app;

	private CheckBox rembpass_CheckBox, autolg_CheckBox;

	/**
	 * Cleared when a screen opens and set back in onRestart, so a double tap opens
	 * RegisterActivity only once.
	 */
	private boolean registerIdle = true, forgetPasswordIdle = true;

	boolean loginIdle = true, useSavedPassword = true, autoLoginAllowed = true,
			rememberAllowed = true;

	/**
	 * Allows 6 to 16 ASCII letters or digits, so "runner01" passes while "run" and "run_01" fail.
	 */
	private String accountPattern = "^[a-zA-Z0-9]{6,16}$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		prefs = new PreferenceHelper(this);
		// Views are bound before the saved-login check because the fill-in branch writes into both
		// EditTexts.
		bindViews();
		if (prefs.getInt("login") == 1) {
			Intent intent = new Intent();

			// If height, weight or birthday is empty, a logged-in user goes to
			// CompleteInfoActivity first.
			if (TextUtils.isEmpty(prefs.getString("height"))
					|| TextUtils.isEmpty(prefs.getString("weight"))
					|| TextUtils.isEmpty(prefs
							.getString("birthday"))) {
				intent.setClass(LoginActivity.this, CompleteInfoActivity.class);
			} else {
				intent.setClass(LoginActivity.this, StartActivity.class);
			}

			startActivity(intent);
			finish();
		} else {
			if (!TextUtils.isEmpty(prefs.getString("personInfo"))) {
				// Expects "account/password" with at least one "/", so "runner01/abc" fills both
				// fields; the cursor is then moved to the end of each text.
				String[] info = prefs.getString("personInfo").split("/");
				account_Input.setText(info[0]);
				Selection.setSelection(account_Input.getText(), account_Input
						.getText().length());
				password_Input.setText(info[1]);
				Selection.setSelection(password_Input.getText(), password_Input
						.getText().length());
				password_Input.addTextChangedListener(new CredentialTextWatcher(
						this, info));
			}
			app = (MineApplication) getApplication();
			app.addActivity(this);
		}
	}

	private void bindViews() {
		account_Input = (EditText) findViewById(R.id.login_useraccount);
		password_Input = (EditText) findViewById(R.id.login_userpassword);
		rembpass_CheckBox = (CheckBox) findViewById(R.id.remember_usePassword);
		rembpass_CheckBox.setOnCheckedChangeListener(new RememberPasswordListener(this));
		autolg_CheckBox = (CheckBox) findViewById(R.id.use_autoLogin);
		autolg_CheckBox.setOnCheckedChangeListener(new AutoLoginListener(this));

		mHttpClient = new com.net.http.HttpClient();

	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.user_login:
			if (SystemUtils.isNetworkAvailable(LoginActivity.this)) {
				// loginIdle is cleared before validation and restored after every rejected input;
				// once the request is sent it stays false, and nothing in this class sets it back.
				if (loginIdle) {
					loginIdle = false;

					if (TextUtils.isEmpty(account_Input.getText().toString())) {
						showToast("当前账号为空");
						loginIdle = true;
					} else if (TextUtils.isEmpty(password_Input.getText()
							.toString())) {
						showToast("当前密码为空");
						loginIdle = true;
					} else if (!account_Input.getText().toString()
							.matches(accountPattern)) {
						showToast("当前账号不符合规范，请重新输入");
						loginIdle = true;
					} else {
						mRequestParams = new com.net.http.request.RequestParams();
						String accountName = account_Input.getText().toString();

						String psw_Md5 = Md5Utils.md5(password_Input.getText()
								.toString());

						String accountPassword = password_Input.getText()
								.toString();
						mRequestParams.addParam("accountName", accountName);
						// When a saved pair exists, the user is not logged in and useSavedPassword
						// is set, the field text is sent unchanged; otherwise its MD5 is sent. The
						// same choice decides what goes into the sign.
						if (prefs.getInt("login") == 0
								&& !TextUtils.isEmpty(prefs
										.getString("personInfo")) && useSavedPassword) {
							mRequestParams.addParam("accountPassword",
									accountPassword);
						} else {
							mRequestParams.addParam("accountPassword", psw_Md5);
						}

						// Seconds since the epoch, sent as "time"; the sign is md5(account +
						// password as sent + time + the fixed salt).
						long time = System.currentTimeMillis() / 1000;

						mRequestParams.addParam("time", String.valueOf(time));
						String sign;
						if (prefs.getInt("login") == 0
								&& !TextUtils.isEmpty(prefs
										.getString("personInfo")) && useSavedPassword) {
							sign = Md5Utils
									.md5(accountName
											+ accountPassword
											+ time
											+ "SIGN_SALT_PLACEHOLDER");
						} else {
							sign = Md5Utils
									.md5(accountName
											+ psw_Md5
											+ time
											+ "SIGN_SALT_PLACEHOLDER");
						}
						mRequestParams.addParam("sign", sign);
						// The server base comes from the system property ledon.server, with a
						// built-in default; LoginCallback receives the account and both forms of
						// the password.
						mHttpClient.send(RequestMethod.HttpMethod.POST,
								System.getProperty("ledon.server", "http://203.0.113.10:8080") + "/userlogin", mRequestParams,
								new LoginCallback(this, accountName, psw_Md5,
										accountPassword));
					}
				}
			} else {
				showToast("当前网络不可用，请确保网络连接通畅");
			}
			break;
		case R.id.user_forgetPassword:
			if (forgetPasswordIdle) {
				forgetPasswordIdle = false;
				// Both buttons open RegisterActivity; the "mark" extra is 0 for password recovery
				// and 1 for registration.
				Intent password = new Intent(this, RegisterActivity.class);
				Bundle fmark = new Bundle();
				fmark.putInt("mark", 0);
				password.putExtras(fmark);
				startActivity(password);
			}
			break;
		case R.id.login_register:
			if (registerIdle) {
				registerIdle = false;
				Intent register = new Intent(this, RegisterActivity.class);
				Bundle registerMark = new Bundle();
				registerMark.putInt("mark", 1);
				register.putExtras(registerMark);
				startActivity(register);
			}
			break;
		default:
			break;
		}
	}

	final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!forgetPasswordIdle) {
			forgetPasswordIdle = true;
		}
		if (!registerIdle) {
			registerIdle = true;
		}
	}
}
