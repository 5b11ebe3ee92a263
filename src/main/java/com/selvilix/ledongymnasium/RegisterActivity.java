package com.selvilix.ledongymnasium;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.net.http.HttpClient;
import com.net.http.request.RequestParams;
import com.net.http.request.client.RequestMethod;
import com.selvilix.application.MineApplication;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.Md5Utils;
import com.selvilix.util.PreferenceHelper;
import com.selvilix.util.SystemUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 注册（mark 1）或找回密码（mark 0），用手机号（短信验证码）或用户名。
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	static final String COUNTRY = "86";

	static Handler uiHandler = new Handler(Looper.getMainLooper());

	int mark;

	RadioButton phoneRadio, usernameRadio;
	EditText phoneEdit, authCodeEdit, passwordEdit, confirmPasswordEdit;
	View authcodeChoose, replaceItem;
	Button authCodeButton;

	boolean phoneMode = true;
	boolean canSubmit = true;

	// 获取验证码按钮上的倒计时（秒）
	int countdown = 30;
	int whiteColor = Color.WHITE;
	Runnable countdownRunnable = new CountdownRunnable(this);

	Handler handler = new RegisterHandler(this);
	private EventHandler smsHandler = new SmsEventHandler(this);

	PreferenceHelper helper;
	MineApplication application;
	private HttpClient httpClient;

	private String accountPattern = "^[a-zA-Z0-9]{6,16}$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mark = getIntent().getIntExtra("mark", 1);
		helper = new PreferenceHelper(this);
		application = (MineApplication) getApplication();
		application.addActivity(this);
		httpClient = new HttpClient();
		SMSSDK.registerEventHandler(smsHandler);
		bindViews();
	}

	private void bindViews() {
		((TextView) findViewById(R.id.register_title)).setText(mark == 1 ? "注册" : "找回密码");
		phoneRadio = (RadioButton) findViewById(R.id.register_phone);
		usernameRadio = (RadioButton) findViewById(R.id.register_username);
		phoneEdit = (EditText) findViewById(R.id.register_account);
		authcodeChoose = findViewById(R.id.register_authcode_row);
		authCodeEdit = (EditText) findViewById(R.id.register_authcode);
		authCodeButton = (Button) findViewById(R.id.register_get_authcode);
		authCodeButton.setOnClickListener(this);
		replaceItem = findViewById(R.id.register_replace_item);
		passwordEdit = (EditText) findViewById(R.id.register_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.register_confirm_password);
		findViewById(R.id.register_submit).setOnClickListener(this);
		((RadioGroup) findViewById(R.id.register_type)).setOnCheckedChangeListener(new RegisterTypeListener(this));
		phoneRadio.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		String account = phoneEdit.getText().toString();
		if (v.getId() == R.id.register_get_authcode) {
			if (!SystemUtils.isPhoneNumber(account)) {
				showToast("手机号码不符合规范");
			} else {
				SMSSDK.getVerificationCode(COUNTRY, account);
				authCodeButton.setClickable(false);
				authCodeButton.setTextColor(Color.parseColor("#4F4E4E"));
				uiHandler.post(countdownRunnable);
			}
		} else if (v.getId() == R.id.register_submit) {
			if (!SystemUtils.isNetworkAvailable(this)) {
				showToast("当前网络不可用，请确保网络连接通畅");
			} else if (canSubmit) {
				String password = passwordEdit.getText().toString();
				if (TextUtils.isEmpty(account)) {
					showToast(phoneMode ? "手机号码不能为空" : "用户名不能为空");
				} else if (phoneMode && !SystemUtils.isPhoneNumber(account)) {
					showToast("手机号码不符合规范");
				} else if (!phoneMode && !account.matches(accountPattern)) {
					showToast("用户名只能是6到16位字母或数字");
				} else if (TextUtils.isEmpty(password)) {
					showToast("密码不能为空");
				} else if (!password.equals(confirmPasswordEdit.getText().toString())) {
					showToast("两次输入的密码不一致");
				} else if (phoneMode && TextUtils.isEmpty(authCodeEdit.getText().toString())) {
					showToast("验证码不能为空");
				} else if (phoneMode) {
					// 验证码正确时RegisterHandler调用submitRegistration
					SMSSDK.submitVerificationCode(COUNTRY, account, authCodeEdit.getText().toString());
				} else {
					submitRegistration();
				}
			}
		}
	}

	/**
	 * 提交注册或修改密码，签名与登录相同：md5(账号 + 密码md5 + 时间 + 盐)
	 */
	void submitRegistration() {
		if (!canSubmit) {
			return;
		}
		canSubmit = false;
		String accountName = phoneEdit.getText().toString();
		String pswMd5 = Md5Utils.md5(passwordEdit.getText().toString());
		long time = System.currentTimeMillis() / 1000;
		RequestParams params = new RequestParams();
		params.addParam("accountName", accountName);
		params.addParam("accountPassword", pswMd5);
		params.addParam("time", String.valueOf(time));
		params.addParam("sign", Md5Utils.md5(accountName + pswMd5 + time + "SIGN_SALT_PLACEHOLDER"));
		String server = System.getProperty("ledon.server", "http://203.0.113.10:8080");
		if (mark == 1) {
			httpClient.send(RequestMethod.HttpMethod.POST, server + "/userregister", params, new RegisterResponseHandler(this));
		} else {
			httpClient.send(RequestMethod.HttpMethod.POST, server + "/changePassword", params, new ChangePasswordResponseHandler(this));
		}
	}

	final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacks(countdownRunnable);
		SMSSDK.unregisterEventHandler(smsHandler);
	}
}
