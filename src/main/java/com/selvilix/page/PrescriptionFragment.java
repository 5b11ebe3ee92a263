/*
 * Shows a fitness prescription worked out from the stored height, weight and birthday. The BMI,
 * rounded to one decimal, picks a band, and activityMark from the arguments picks what is shown: 0
 * fills the three advice texts and hides the data panel, while 1 (running) and 2 (cycling) hide
 * the advice and fill heart rate, distance, speed and time. An all-zero height or weight means the
 * profile is incomplete, and only a notice is shown.
 */
package com.selvilix.page;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.PreferenceHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * 个人处方Fragment
 * 
 */
public class PrescriptionFragment extends Fragment {

	// 静态组件
	private TextView describeText, heartbeatText, distanceText, speedText, timeText, prescriptionOneText, prescriptionTwoText, prescriptionThreeText, noDataText;
	private LinearLayout dataLayout;
	private ScrollView adviceScroll;

	// 本地存值
	private PreferenceHelper userStore;
	// 当前时间
	private Calendar calendar;

	// 身高（M）
	private double height;
	// 体重（KG）
	private double weight;
	// 身体质量指数（BMI）
	private double bmi;
	// 格式
	private DecimalFormat decimalFormat;

	// 出生年
	private int birthYear;
	// 最大心率
	private String heartRate;

	// 标志（0：基本；1：有氧跑步；2：有氧骑行）
	private int activityMark;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myprescription, container, false);

		// The fragment must be created with an arguments bundle carrying activityMark.
		activityMark = getArguments().getInt("activityMark");
		// The current year from this calendar gives the age used for the heart rate.
		calendar = Calendar.getInstance();

		// 展示处方
		showPrescription(view);

		return view;
	}

	/**
	 * 展示处方
	 * 
	 * @param view
	 */
	private void showPrescription(View view) {

		// 初始化数据
		userStore = new PreferenceHelper(getActivity());
		// Locale.US fixes the decimal point as '.', so Double.parseDouble can read the formatted
		// BMI back whatever the device locale.
		decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

		// 初始化控件
		describeText = (TextView) view.findViewById(R.id.prescription_describe);
		dataLayout = (LinearLayout) view.findViewById(R.id.show_data);
		adviceScroll = (ScrollView) view.findViewById(R.id.prescription_advice);
		noDataText = (TextView) view.findViewById(R.id.show_noData);
		heartbeatText = (TextView) view.findViewById(R.id.normal_heartbeat);
		distanceText = (TextView) view.findViewById(R.id.normal_distance);
		speedText = (TextView) view.findViewById(R.id.normal_speed);
		timeText = (TextView) view.findViewById(R.id.normal_time);
		prescriptionOneText = (TextView) view.findViewById(R.id.prescription_one);
		prescriptionTwoText = (TextView) view.findViewById(R.id.prescription_two);
		prescriptionThreeText = (TextView) view.findViewById(R.id.prescription_three);

		// All-zero values mean height or weight was never filled in; advice and data are hidden,
		// and only the missing-data description shows.
		if ("000".equals(userStore.getString("height")) || "00".equals(userStore.getString("weight"))) {
			adviceScroll.setVisibility(View.INVISIBLE);
			dataLayout.setVisibility(View.INVISIBLE);
			describeText.setText(R.string.miss_describe);
		} else {
			// 获取身高
			height = Double.parseDouble(userStore.getString("height")) / 100;
			// 获取体重
			weight = Double.parseDouble(userStore.getString("weight"));
			// BMI计算
			bmi = Double.parseDouble(decimalFormat.format(weight / (height * height)));

			// BMI is weight over height in metres squared, rounded to one decimal: 170 and 65 give
			// 65 / 2.89 = 22.49, shown as 22.5, which is normal. Rounding turns values like 22.96
			// into 23.0 instead of leaving them between the 22.9 and 23 bands.
			if (activityMark == 0) {
				dataLayout.setVisibility(View.INVISIBLE);

				// Basic mode: below 18.5 is thin, 18.5 to 22.9 is normal, and anything higher uses
				// the fat texts and hides the third line.
				if (bmi < 18.5) {
					describeText.setText(R.string.thin_describe);
					prescriptionOneText.setText(R.string.prescription_thin_one);
					prescriptionTwoText.setText(R.string.prescription_thin_two);
					prescriptionThreeText.setText(R.string.prescription_thin_three);
				} else if (bmi >= 18.5 && bmi <= 22.9) {
					describeText.setText(R.string.normal_describe);
					prescriptionOneText.setText(R.string.prescription_normal_one);
					prescriptionTwoText.setText(R.string.prescription_normal_two);
					prescriptionThreeText.setText(R.string.prescription_normal_three);
				} else {
					describeText.setText(R.string.fat_describe);
					prescriptionOneText.setText(R.string.prescription_fat_one);
					prescriptionTwoText.setText(R.string.prescription_fat_two);
					prescriptionThreeText.setVisibility(View.INVISIBLE);
				}
			} else {
				adviceScroll.setVisibility(View.INVISIBLE);

				// Birth year is the first four characters of the stored birthday, and maximum
				// heart rate is 220 minus the age in calendar years, so age 30 gives 190.
				String yearString = "";
				// The all-zero birthday marks a missing value and gets a message instead of a
				// number.
				if (!"0000-00-00".equals(userStore.getString("birthday"))) {
					// 生日
					String birthday = userStore.getString("birthday");
					for (int i = 0; i < 4; i++) {
						yearString += birthday.charAt(i);
					}
					birthYear = Integer.parseInt(yearString);

					heartRate = (220 - (calendar.get(Calendar.YEAR) - birthYear)) + "次/分钟";
				} else {
					heartRate = "缺少年龄信息，无法计算心率";
				}
				// 最大心率
				heartbeatText.setText(heartRate);

				// Running bands are under 18.5, 18.5 to 22.9, 23 to 24.9, 25 to 29.9, 30 to 39.9
				// and 40 or more; the last hides the data panel and shows a warning in noDataText.
				if (activityMark == 1) {
					// 有氧跑步
					if (bmi < 18.5) {
						describeText.setText(R.string.thin_describe);
						distanceText.setText("2000米以内");
						speedText.setText("速度较快");
						timeText.setText("短");
					} else if (bmi >= 18.5 && bmi <= 22.9) {
						describeText.setText(R.string.normal_describe);
						distanceText.setText("短跑，中长跑");
						speedText.setText("中速");
						timeText.setText("爆发10分，减肥30分");
					} else if (bmi >= 23 && bmi <= 24.9) {
						describeText.setText(R.string.fat_describe);
						distanceText.setText("中长跑");
						speedText.setText("中速");
						timeText.setText("30分钟左右");
					} else if (bmi >= 25 && bmi <= 29.9) {
						describeText.setText(R.string.alittlefat_describe);
						distanceText.setText("长跑");
						speedText.setText("中速");
						timeText.setText("30至50分钟");
					} else if (bmi >= 30 && bmi <= 39.9) {
						describeText.setText(R.string.sofat_describe);
						distanceText.setText("中长跑");
						speedText.setText("慢速，中速");
						timeText.setText("50分钟以上");
					} else if (bmi >= 40) {
						describeText.setText(R.string.bigfat_describe);
						dataLayout.setVisibility(View.INVISIBLE);
						noDataText.setText("请根据医生建议选择，并注意相应跑步机的最大承重，避免身体损伤和跑步机损坏");
					}
				} else if (activityMark == 2) {
					// 有氧骑行
					if (bmi < 18.5) {
						describeText.setText(R.string.thin_describe);
						distanceText.setText("力量骑行法");
						speedText.setText("20KM/S以上");
						timeText.setText("20-30分钟");
					} else if (bmi >= 18.5 && bmi <= 22.9) {
						describeText.setText(R.string.normal_describe);
						distanceText.setText("自由骑行法");
						speedText.setText("自主选择");
						timeText.setText("自主选择");
					} else if (bmi >= 40) {
						describeText.setText(R.string.bigfat_describe);
						dataLayout.setVisibility(View.INVISIBLE);
						noDataText.setText("请根据医生建议选择，并注意相应健身车的最大承重，避免身体损伤和健身车损坏");
					} else {
						// 有氧骑行
						if (bmi >= 23 && bmi <= 24.9) {
							describeText.setText(R.string.fat_describe);
						} else if (bmi >= 25 && bmi <= 29.9) {
							describeText.setText(R.string.alittlefat_describe);
						} else if (bmi >= 30 && bmi <= 39.9) {
							describeText.setText(R.string.sofat_describe);
						}
						distanceText.setText("有氧骑行法");
						speedText.setText("20KM/S左右");
						timeText.setText("30分钟以上");
					}
				}
			}
		}
	}
}
