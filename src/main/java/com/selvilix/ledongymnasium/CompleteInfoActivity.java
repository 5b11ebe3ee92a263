/*
 * Collects the user's gender, height, weight and birthday and marks each input once it has text.
 * onCreate reads userId from preferences, then bindViews wires the radio buttons and one
 * TextWatcher shared by the three inputs. Checking manButton afterwards fires onCheckedChanged,
 * which paints the first colors. The submit button hands the activity to
 * CompleteInfoSubmitListener.
 */
package com.selvilix.ledongymnasium;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.PreferenceHelper;

public class CompleteInfoActivity extends Activity implements TextWatcher,
		CompoundButton.OnCheckedChangeListener {

	RadioButton manButton, womanButton;

	EditText heightInput, weightInput, birthdayInput;

	private ImageView height_check, weight_check, birthday_check;

	private Button submit_button;

	private RadioGroup sex_group;

	int userId, gender;

	// 年月日对应的正则表达式
	String birthdayPattern = "[0-9]{4}-[0-9]{2}-[0-9]{2}";

	com.net.http.HttpClient httpClient;

	com.net.http.request.RequestParams requestParams;

	PreferenceHelper prefs;

	boolean ready = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		prefs = new PreferenceHelper(this);
		// userId is replaced only when the stored value is not -1; otherwise it keeps its default
		// of 0.
		if (prefs.getInt("userId") != -1) {
			userId = prefs.getInt("userId");
		}
		showToast("请完善您的个人信息");
		bindViews();
		// Must follow bindViews, since the listener set there colors the button; the man button is
		// the first gender shown.
		manButton.setChecked(true);
	}

	/**
	 * 绑定控件并设置监听
	 */
	private void bindViews() {

		httpClient = new com.net.http.HttpClient();
		sex_group = (RadioGroup) findViewById(R.id.completeInfo_sex);

		manButton = (RadioButton) findViewById(R.id.personSex_man);
		manButton.setOnCheckedChangeListener(this);
		womanButton = (RadioButton) findViewById(R.id.personSex_woman);
		womanButton.setOnCheckedChangeListener(this);

		// 性别切换
		sex_group.setOnCheckedChangeListener(new SexSelectListener(this));

		heightInput = (EditText) findViewById(R.id.completeInfo_height);
		heightInput.addTextChangedListener(this);
		weightInput = (EditText) findViewById(R.id.completeInfo_weight);
		weightInput.addTextChangedListener(this);
		birthdayInput = (EditText) findViewById(R.id.completeInfo_birthday);
		birthdayInput.addTextChangedListener(this);
		height_check = (ImageView) findViewById(R.id.checkStandard_height);
		weight_check = (ImageView) findViewById(R.id.checkStandard_weight);
		birthday_check = (ImageView) findViewById(R.id.checkStandard_birthday);
		submit_button = (Button) findViewById(R.id.user_completeInfo);
		submit_button.setOnClickListener(new CompleteInfoSubmitListener(this));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The button being checked turns orange and the one being unchecked turns dark grey,
			// so both change on each switch.
			buttonView.setBackgroundColor(Color.parseColor("#FF9600"));
		} else {
			buttonView.setBackgroundColor(Color.parseColor("#4F4E4E"));
		}
	}

	/**
	 * 在输入的内容发生改变之后，控制显示的方式
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// One watcher serves three fields, so the source is found by comparing the Editable with
		// each field's getText() by reference. Any nonempty text shows that field's check mark and
		// clearing the field hides it; the content itself is not checked.
		if (!TextUtils.isEmpty(s.toString())) {
			if (s == heightInput.getText()) {
				height_check.setVisibility(View.VISIBLE);
			} else if (s == weightInput.getText()) {
				weight_check.setVisibility(View.VISIBLE);
			} else if (s == birthdayInput.getText()) {
				birthday_check.setVisibility(View.VISIBLE);
			}
		} else {
			if (s == heightInput.getText()) {
				height_check.setVisibility(View.INVISIBLE);
			} else if (s == weightInput.getText()) {
				weight_check.setVisibility(View.INVISIBLE);
			} else if (s == birthdayInput.getText()) {
				birthday_check.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
