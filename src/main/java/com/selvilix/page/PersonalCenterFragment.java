/*
 * Lets the user edit a stored profile and send it to the server. initViews fills the form from
 * PreferenceHelper and wires the avatar popup grid and the sex radio buttons, whose helper
 * listeners write back into the package-visible avatarImage, headImageIndex and sex fields.
 * onClick checks the network and a submit flag, validates each field in order, then posts the
 * values with a seconds timestamp and an MD5 signature, handing the reply to
 * ProfileUpdateCallback. The birthday is sent without hyphens and shown with them.
 */
package com.selvilix.page;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.net.http.HttpClient;
import com.net.http.request.RequestParams;
import com.net.http.request.client.RequestMethod;
import com.selvilix.adapter.ImageGridAdapter;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.model.ImageItem;
import com.selvilix.util.Md5Utils;
import com.selvilix.util.PreferenceHelper;
import com.selvilix.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心Fragment
 * 
 */
public class PersonalCenterFragment extends Fragment implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// 组件
	EditText nameEdit, heightEdit, weightEdit, birthdayEdit, emailEdit;
	/**
	 * Package-visible so SexCheckedListener can compare the checked id against these buttons.
	 */
	RadioButton manRadio, womanRadio;
	/**
	 * Package-visible so AvatarItemClickListener can swap its image after a pick.
	 */
	ImageView avatarImage;
	// 弹出框
	PopupWindow avatarPopup;
	// 渲染
	private LayoutInflater inflater;
	// 布局
	private View popupView;
	// 网络请求
	private HttpClient requester;
	// 表单参数
	private RequestParams params;
	// 本地存值
	PreferenceHelper userStore;
	// 按钮
	private Button saveButton;
	// 用户ID
	private int userId;

	/**
	 * 弹出框数据
	 */
	// 头像数组
	int[] avatarIds = new int[] { R.drawable.man_o, R.drawable.man_t, R.drawable.man_th, R.drawable.man_f, R.drawable.woman_o, R.drawable.woman_t, R.drawable.woman_th, R.drawable.woman_f };
	// 数据集合容器
	private List avatarItems = new ArrayList();
	// 头像集合
	private GridView avatarGrid;
	// 头像适配器
	private ImageGridAdapter adapter;

	// 头像索引
	int headImageIndex;
	// 性别（0：女；1：男）
	int sex;
	// 性别单选组
	private RadioGroup sexGroup;

	/**
	 * Nickname: one or more characters from the Unicode range shown, underscores, ASCII letters or
	 * digits.
	 */
	private String nicknamePattern = "^[\u4e00-\u9fa5_a-zA-Z0-9]+$";
	private String numberPattern = "^[0-9]+(.[0-9]{1})?$";
	private String birthdayPattern = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
	/**
	 * Email: a local part of letters, digits, underscore, hyphen or dot, then a bracketed numeric
	 * address or dotted domain labels, ending in a 2 to 4 letter or 1 to 3 digit suffix.
	 */
	private String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

	// 重复提交
	boolean canSubmit = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personalcenter, container, false);// 加载布局

		initViews(view);// 初始化组件

		return view;
	}

	/**
	 * 初始化组件
	 * 
	 * @param view
	 */
	private void initViews(View view) {

		userStore = new PreferenceHelper(getActivity());
		// 实例化网络请求
		requester = new HttpClient();

		// 实例化
		inflater = LayoutInflater.from(getActivity());
		// 布局文件
		popupView = inflater.inflate(R.layout.personimg_popupwindow, null);
		// 头像列表
		avatarGrid = (GridView) popupView.findViewById(R.id.showImageView);
		// 获取弹出菜单
		avatarPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 无边框
		avatarPopup.setBackgroundDrawable(new PaintDrawable());

		// 昵称
		nameEdit = (EditText) view.findViewById(R.id.user_name);
		if (!TextUtils.isEmpty(userStore.getString("nickname"))) {
			nameEdit.setText(userStore.getString("nickname"));
		}

		// 身高
		heightEdit = (EditText) view.findViewById(R.id.user_height);
		if (!TextUtils.isEmpty(userStore.getString("height"))) {
			heightEdit.setText(userStore.getString("height"));
		}

		// 体重
		weightEdit = (EditText) view.findViewById(R.id.user_weight);
		if (!TextUtils.isEmpty(userStore.getString("weight"))) {
			weightEdit.setText(userStore.getString("weight"));
		}

		// 生日
		birthdayEdit = (EditText) view.findViewById(R.id.user_birthday);
		// The stored birthday is given hyphens for display; eight characters get one after index 3
		// and index 5, so 12345678 becomes 1234-56-78.
		if (!TextUtils.isEmpty(userStore.getString("birthday"))) {
			String formattedBirthday = "";
			String birthday = userStore.getString("birthday");
			if (birthday.length() == 8) {
				for (int i = 0; i < birthday.length(); i++) {
					if (i == 3 || i == 5) {
						formattedBirthday += birthday.charAt(i) + "-";
					} else {
						formattedBirthday += birthday.charAt(i);
					}
				}
			} else {
				// Other lengths have the characters at indexes 4 and 7 replaced by hyphens, so
				// 1234/56/78 becomes 1234-56-78; an eleven-character value also drops its last
				// character.
				for (int i = 0; i < birthday.length(); i++) {
					if (birthday.length() == 11) {
						if (i == 4 || i == 7) {
							formattedBirthday += "-";
						} else if (i != birthday.length() - 1) {
							formattedBirthday += birthday.charAt(i);
						}
					} else {
						if (i == 4 || i == 7) {
							formattedBirthday += "-";
						} else {
							formattedBirthday += birthday.charAt(i);
						}
					}
				}
			}
			birthdayEdit.setText(formattedBirthday);
		}

		// 邮箱
		emailEdit = (EditText) view.findViewById(R.id.user_email);
		if (!TextUtils.isEmpty(userStore.getString("email"))) {
			emailEdit.setText(userStore.getString("email"));
		}

		// 保存个人信息
		saveButton = (Button) view.findViewById(R.id.user_infoSave);
		saveButton.setOnClickListener(this);

		// 用户图像
		avatarImage = (ImageView) view.findViewById(R.id.user_img);
		// 显示已存的头像（没有时为第5个），保存时沿用它
		headImageIndex = userStore.getInt("imgId") == -1 ? 4 : userStore.getInt("imgId");
		// A stored value outside 0..7 makes this array access throw.
		avatarImage.setImageResource(avatarIds[headImageIndex]);
		// Tapping the avatar opens the popup grid; a pick there updates avatarImage and
		// headImageIndex.
		avatarImage.setOnClickListener(new AvatarClickListener(PersonalCenterFragment.this));

		// avatarItems is a field kept with the fragment instance, so the eight items are built
		// once and reused when the view is recreated.
		if (avatarItems.size() == 0) {
			for (int i = 0; i < avatarIds.length; i++) {
				ImageItem item = new ImageItem();
				item.setImageRes(avatarIds[i]);
				avatarItems.add(item);
			}
		}

		adapter = new ImageGridAdapter(avatarItems, getActivity());
		// 设置适配器
		avatarGrid.setAdapter(adapter);
		// 设置条目点击事件监听器
		avatarGrid.setOnItemClickListener(new AvatarItemClickListener(PersonalCenterFragment.this));

		// 性别
		sexGroup = (RadioGroup) view.findViewById(R.id.userInfo_sex);

		manRadio = (RadioButton) view.findViewById(R.id.userSex_man);
		manRadio.setOnCheckedChangeListener(this);
		womanRadio = (RadioButton) view.findViewById(R.id.userSex_woman);
		womanRadio.setOnCheckedChangeListener(this);

		// The group listener is registered before the stored sex is applied below, so setChecked
		// there also sets the sex field.
		sexGroup.setOnCheckedChangeListener(new SexCheckedListener(PersonalCenterFragment.this));

		// -1 (nothing stored) and 0 select woman, 1 selects man; any other value checks neither,
		// and sex keeps its default 0.
		if (userStore.getInt("sex") == -1 || userStore.getInt("sex") == 0) {
			womanRadio.setChecked(true);
		} else if (userStore.getInt("sex") == 1) {
			manRadio.setChecked(true);
		}
	}

	/**
	 * The network check comes first; canSubmit is cleared before validation and set back to true
	 * on every failure, so only a request that is actually sent leaves it false here.
	 */
	@Override
	public void onClick(View v) {

		// 判断网络连接
		if (SystemUtils.isNetworkAvailable(getActivity())) {
			if (canSubmit) {
				canSubmit = false;

				params = new RequestParams();

				// Checks run in order and stop at the first failure with a single toast: empty
				// fields first, then format and range rules.
				if (TextUtils.isEmpty(nameEdit.getText().toString())) {
					showToast("昵称不能为空");
					canSubmit = true;
				} else if (TextUtils.isEmpty(heightEdit.getText().toString())) {
					showToast("身高不能为空");
					canSubmit = true;
				} else if (TextUtils.isEmpty(weightEdit.getText().toString())) {
					showToast("体重不能为空");
					canSubmit = true;
				} else if (TextUtils.isEmpty(birthdayEdit.getText().toString())) {
					showToast("生日不能为空");
					canSubmit = true;
				} else if (TextUtils.isEmpty(emailEdit.getText().toString())) {
					showToast("邮箱不能为空");
					canSubmit = true;
				} else if (!nameEdit.getText().toString().matches(nicknamePattern)) {
					showToast("昵称只能是汉字，字母和数字的组合，长度不可超过30，当前昵称不符合规范");
					canSubmit = true;
				} else if (!heightEdit.getText().toString().matches("\\d{1,3}") || Integer.parseInt(heightEdit.getText().toString()) < 50 || Integer.parseInt(heightEdit.getText().toString()) > 245) {
					showToast("当前身高不符合规范");
					canSubmit = true;
				} else if (!weightEdit.getText().toString().matches("\\d{1,3}") || Integer.parseInt(weightEdit.getText().toString()) < 40 || Integer.parseInt(weightEdit.getText().toString()) > 250) {
					showToast("当前体重不符合规范");
					canSubmit = true;
				} else if (!birthdayEdit.getText().toString().matches(birthdayPattern)) {
					showToast("当前生日不符合规范");
					canSubmit = true;
				} else if ("0000-00-00".equals(birthdayEdit.getText().toString())) {
					showToast("当前生日不符合规范");
					canSubmit = true;
				} else if (!SystemUtils.isDateBeforeToday(birthdayEdit.getText().toString())) {
					showToast("当前生日不符合规范");
					canSubmit = true;
				} else if (!emailEdit.getText().toString().matches(emailPattern)) {
					showToast("当前邮箱不符合规范");
					canSubmit = true;
				} else {
					userId = userStore.getInt("userId");
					params.addParam("userinforUserId", userId + "");
					params.addParam("userinforHeadImages", headImageIndex + "");
					params.addParam("userinforSex", sex + "");
					params.addParam("userinforNickname", nameEdit.getText().toString());
					params.addParam("userinforHeight", heightEdit.getText().toString());
					params.addParam("userinforWeight", weightEdit.getText().toString());

					String userBirthday = "";
					// Hyphens are stripped before sending, so 1234-56-78 becomes 12345678, the
					// eight-character form that initViews turns back into hyphenated text.
					String[] dateForm = birthdayEdit.getText().toString().split("-");
					for (int i = 0; i < dateForm.length; i++) {
						userBirthday += dateForm[i];
					}

					params.addParam("userinforBirth", userBirthday);
					params.addParam("userinforEmail", emailEdit.getText().toString());
					params.addParam("userinforMobile", "");

					// Seconds since the epoch; the same value goes into the time parameter and the
					// signature, so it is computed once.
					long time = System.currentTimeMillis() / 1000;
					params.addParam("time", time + "");
					/**
					 * 更新个人信息签名 nickname + userId + birth + headImages +
					 * email + sex + weight + height + time + 签名盐
					 */
					String sign = Md5Utils.md5(nameEdit.getText().toString() + userId + userBirthday + headImageIndex + emailEdit.getText().toString() + sex + weightEdit.getText().toString()
							+ heightEdit.getText().toString() + time + "SIGN_SALT_PLACEHOLDER");
					// Each signed value is the same string that is sent as a parameter, including
					// the hyphen-free birthday and the same time.
					params.addParam("sign", sign);

					// The base address comes from the ledon.server system property when it is set,
					// otherwise from the default given here.
					requester.send(RequestMethod.HttpMethod.POST, System.getProperty("ledon.server", "http://203.0.113.10:8080") + "/updateUser", params, new ProfileUpdateCallback(PersonalCenterFragment.this));
				}
			}
		} else {
			showToast("当前网络不可用，请确保网络连接通畅");
		}
	}

	/**
	 * 隐藏虚拟键盘
	 * 
	 */
	private void hideKeyboard() {
		// 输入键盘管理
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a window token, so it runs only when the input method is active and some
		// view in the activity has focus.
		if (imm.isActive() && getActivity().getCurrentFocus() != null) {
			// 如果开启则关闭
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// 隐藏虚拟键盘
		hideKeyboard();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Shared by both sex radio buttons; when a switch checks one and unchecks the other, both
		// are recoloured.
		if (isChecked) {
			buttonView.setBackgroundColor(Color.parseColor("#FF9600"));
		} else {
			buttonView.setBackgroundColor(Color.parseColor("#4F4E4E"));
		}
	}

	/**
	 * 显示短时提示
	 * 
	 * @param message
	 *            提示内容
	 */
	void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
}
