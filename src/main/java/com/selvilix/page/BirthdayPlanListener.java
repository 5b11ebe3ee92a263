/*
 * Builds a treadmill exercise prescription on screen each time a phase button in a RadioGroup is
 * checked. onCheckedChanged reads birthday, height and weight strings from the host fragment's
 * settings, derives age, target heart rate and BMI, and stores them in fields of the host. It then
 * picks an age band. Within that band the checked button decides whether the ready scroll view or
 * the data layout is shown and what heart rate, time, speed and distance text fill the data views.
 * The BMI band, and sex in five of the seven prescribing bands, picks the body type and totals for
 * the summary text.
 */
package com.selvilix.page;

import android.widget.RadioGroup;

import java.util.Calendar;

/**
 * Holds no state of its own: every value it computes is stored in a field of host, and every view
 * it writes is reached through host. The host's settings, calendar, oneDecimalFormat and views
 * must therefore be set before the first check change, or the callback fails on a null field.
 */
class BirthdayPlanListener implements RadioGroup.OnCheckedChangeListener {
	/**
	 * The fragment whose settings are read and whose fields and views are written. It is fixed at
	 * construction and never replaced.
	 */
	final PrescriptionFragment2 host;

	BirthdayPlanListener(final PrescriptionFragment2 prescriptionFragment2) {
		host = prescriptionFragment2;
	}

	/**
	 * Redoes the whole computation on every check change, so age, heart rate and BMI are read
	 * fresh from settings each time. checkedId is compared in turn against the ready, warm-up,
	 * middle-run and walking button ids. An id matching none of them changes no phase text, but in
	 * ages 6 to 65 the summary is still rebuilt.
	 */
	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// Built up one character at a time from the birthday. It stays empty only on the path that
		// reports a missing age.
		String yearString = "";
		// 判断是否年龄为默认值，即提醒用户重新填写
		if (!"0000-00-00".equals(host.settings.getString("birthday"))) {
			final String birthYearDate = host.settings.getString("birthday");
			// 出生年份取生日字符串的前四位
			for (int i = 0; i < 4; i++) {
				// Assumes the stored birthday begins with four year digits, in the sentinel's
				// shape. A string shorter than four characters throws
				// StringIndexOutOfBoundsException here, and non-digit characters make the parseInt
				// below throw NumberFormatException.
				yearString = yearString + birthYearDate.charAt(i);
			}
			// The year comes from the host's Calendar instance as it stands. This method never
			// resets that Calendar's time, so the age is only as current as the instance.
			final int currentYear = host.calendar.get(Calendar.YEAR);
			final int birthYear = Integer.parseInt(yearString);
			// The age is in whole years. It is taken from the calendar year alone, so
			// the birthday's month and day are ignored.
			host.age = currentYear - birthYear;
			// The target heart rate is 75% of (220 minus age), truncated by the
			// int cast. Example: age 30 gives 190 * 0.75 = 142.5, shown as 142. The warm-up phase
			// shows 10 less, 132.
			host.targetHeartRate = (int) ((220 - host.age) * 0.75);// 最大心率的75%
			// 身高或体重为默认值时无法给出处方
			if ("000".equals(host.settings.getString("height"))||"00".equals(host.settings.getString("weight"))) {
				// Reached when either sentinel matches. age and targetHeartRate have already been
				// stored above, so those fields change even though no prescription is shown. The
				// data layout keeps whatever visibility it had.
				host.prescriptionDescribe.setText("缺少身高体重信息，无法给出健身处方,请到个人中心去完善您的个人信息");
				// 0 and 4 are View.VISIBLE and View.INVISIBLE. Each toggle in this method calls
				// setVisibility only when the view is in the opposite one of those two states, so
				// a view at any other visibility, such as GONE, is left unchanged.
				if (host.readyScrollView.getVisibility() == 0) {
					host.readyScrollView.setVisibility(4);
				}
			} else {
				final String height = host.settings.getString("height");// 身高
				final String weight = host.settings.getString("weight"); // 体重
				// Height is stored in centimetres as text and converted to metres here, so "170"
				// gives 1.7. Weight is used as stored, in kilograms. A non-numeric string throws
				// NumberFormatException. A zero spelled other than the sentinels passes the check
				// above and gives heightMeter 0, which makes the BMI below infinite or NaN.
				host.heightMeter = Double.parseDouble(height) / 100.0;// 身高
				host.weightNum = Double.parseDouble(weight);
				final double BMI = host.weightNum / (host.heightMeter * host.heightMeter);
				// bmi holds the BMI passed through oneDecimalFormat and
				// parsed back. Example: 65 kg at 170 cm gives 65 / (1.7 * 1.7) = 65 / 2.89 ≈
				// 22.49, which falls in the 18.5 to 22.9 band (标准). The bands below step from 22.9
				// to 23 and from 24.9 to 25, so they expect a value with one decimal. A value
				// between those steps matches no band and leaves bodyType, totalMinutes and
				// totalMetres as an earlier call set them.
				host.bmi = Double.parseDouble(host.oneDecimalFormat.format(BMI));
				// Age bands are tested in ascending order and together cover every whole year from
				// 1 up. An age of 0 or below, from a birth year equal to or after the calendar
				// year, matches no band. In that case the views keep their previous state, though
				// the host fields above have already been updated.
				if ((host.age > 0) && (host.age <= 5)) {
					if (host.readyScrollView.getVisibility() == 0) {
						host.readyScrollView.setVisibility(4);
					}
					// Ages 1 to 5 get no phase data: checkedId is not read, the ready scroll view
					// is hidden and the data layout keeps its current visibility.
					host.prescriptionDescribe.setText("您的年龄太小，不推荐使用跑步机，请在监护人陪伴下尝试");
				} else if ((host.age >= 6) && (host.age <= 12)) {
					// Every prescribing band uses this same four-way switch on checkedId. The
					// ready button hides the data layout and shows the ready scroll view. Each of
					// the other three buttons does the reverse and then fills heartbeatView,
					// timeView, speedView and distanceView.
					if (checkedId == host.readyButton.getId()) {
						if (host.dataLayout.getVisibility() == 0) {
							host.dataLayout.setVisibility(4);
						}
						// Only a ready-button branch ever makes readyScrollView visible. The
						// too-young, too-old and missing-data branches only hide it.
						if (host.readyScrollView.getVisibility() == 4) {
							host.readyScrollView.setVisibility(0);
						}
					} else if (checkedId == host.warmUpButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						// The warm-up heart rate is 10 beats below targetHeartRate. The middle run
						// uses targetHeartRate itself.
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate - 10))
										+ "次/分钟");
						// For ages 6 to 12 the phase values are literals, the same for every BMI
						// and sex. Only the summary's body type depends on BMI.
						host.timeView.setText("5分钟");
						host.speedView.setText("4km/h");
						host.distanceView.setText("300-400m");
					} else if (checkedId == host.middleRunButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate))
										+ "次/分钟");
						host.timeView.setText("10分钟");
						host.speedView.setText("6-7km/h");
						host.distanceView.setText("1000m以内");
					} else if (checkedId == host.walkingButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						// Walking shows advisory text instead of a number, so heartbeatView holds
						// a sentence here rather than a rate. Bands from 42 up put a different
						// fixed label in this step.
						host.heartbeatView.setText("逐渐回归正常，不可超过最高心率");
						host.timeView.setText("3分钟");
						host.speedView.setText("3km/h");
						host.distanceView.setText("150m");
					}
					// The body-type summary is rebuilt whichever button is checked. In this band
					// and in the 61 to 65 band, the total time and distance are fixed text, and
					// totalMinutes and totalMetres are not written.
					if (host.bmi < 18.5) {
						host.bodyType = "偏瘦";
					} else if ((host.bmi >= 18.5)
							&& (host.bmi <= 22.9)) {
						host.bodyType = "标准";
					} else if ((host.bmi >= 23)
							&& (host.bmi <= 24.9)) {
						host.bodyType = "偏胖";
					} else if (host.bmi >= 25) {
						host.bodyType = "肥胖";
					}
					// Only prescriptionDescribe changes in this step. The summary is therefore
					// refreshed even when the ready button is the one checked.
					host.prescriptionDescribe.setText("根据您的个人所填信息,您属于"
							+ host.bodyType + "体型,您的运动处方需锻炼总时间为18分钟,总里程1500m");
				} else if ((host.age >= 13) && (host.age <= 18)) {
					// From age 13 up to 60, middle-run time and distance and the summary totals
					// depend on sex and BMI band. Warm-up, walking and middle-run speed depend
					// only on the age band.
					if (checkedId == host.readyButton.getId()) {
						if (host.dataLayout.getVisibility() == 0) {
							host.dataLayout.setVisibility(4);
						}
						if (host.readyScrollView.getVisibility() == 4) {
							host.readyScrollView.setVisibility(0);
						}
					} else if (checkedId == host.warmUpButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						// Example for age 15: targetHeartRate is (int) (205 * 0.75) = 153. This
						// step shows 143次/分钟, and the middle run shows 153.
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate - 10))
										+ "次/分钟");
						host.timeView.setText("6分钟");
						host.speedView.setText("4.5-5.5km/h");
						host.distanceView.setText("400-600m");
					} else if (checkedId == host.middleRunButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						// sex is compared only with 1 and 0. For any other value neither branch
						// runs, so timeView and distanceView keep the text of the last phase
						// shown, while heartbeatView and speedView below are still updated.
						if (host.sex == 1) {
							if (host.bmi < 18.5) {
								host.timeView.setText("14分钟");
								host.distanceView.setText("2000m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("15分钟");
								host.distanceView.setText("2000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("20分钟");
								host.distanceView.setText("2500m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("25分钟");
								host.distanceView.setText("3000m以内");
							}
						} else if (host.sex == 0) {
							if (host.bmi < 18.5) {
								host.timeView.setText("13分钟");
								host.distanceView.setText("2000m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("14分钟");
								host.distanceView.setText("2000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("18分钟");
								host.distanceView.setText("2500m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("23分钟");
								host.distanceView.setText("3000m以内");
							}
						}
						// Written after the sex chain, so heart rate and speed are set in every
						// case, even when that chain leaves time and distance untouched.
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate))
										+ "次/分钟");
						host.speedView.setText("7.5-8.5km/h");
					} else if (checkedId == host.walkingButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText("逐渐回归正常，不可超过最高心率");
						host.timeView.setText("3分钟");
						host.speedView.setText("3km/h");
						host.distanceView.setText("150m");
					}
					// totalMinutes and totalMetres are printed in the summary of the
					// prescription. For a sex value other than 1 or 0, all three
					// fields keep whatever an earlier call left in them, and the summary repeats
					// those values.
					if (host.sex == 1) {
						// Totals pair a minute count with a metre count for each sex and BMI band.
						// Example: sex 1 with BMI 22.5 falls in 标准 and gets 29 minutes and 2650 m,
						// which the summary below prints.
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 28;
							host.totalMetres = 2650;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 29;
							host.totalMetres = 2650;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 34;
							host.totalMetres = 3150;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 39;
							host.totalMetres = 3650;
						}
					} else if (host.sex == 0) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 27;
							host.totalMetres = 2650;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 28;
							host.totalMetres = 2650;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 32;
							host.totalMetres = 3150;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 37;
							host.totalMetres = 3650;
						}
					}
					// For that example the text ends 您属于标准体型,您的运动处方需锻炼总时间为29分钟,总里程2650m. This runs
					// for every checkedId, so switching phases leaves the summary unchanged unless
					// the settings or calendar inputs have changed.
					host.prescriptionDescribe.setText("根据您的个人所填信息,您属于"
							+ host.bodyType + "体型,您的运动处方需锻炼总时间为"
							+ host.totalMinutes + "分钟,总里程" + host.totalMetres
							+ "m");
				} else if ((host.age >= 19) && (host.age <= 30)) {
					// Ages 19 to 30. Here BMI under 18.5 and BMI 18.5 to 22.9 give identical
					// middle runs and totals for both sexes, so the two lowest bands differ only
					// in bodyType.
					if (checkedId == host.readyButton.getId()) {
						if (host.dataLayout.getVisibility() == 0) {
							host.dataLayout.setVisibility(4);
						}
						if (host.readyScrollView.getVisibility() == 4) {
							host.readyScrollView.setVisibility(0);
						}
					} else if (checkedId == host.warmUpButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate - 10))
										+ "次/分钟");
						// This band's warm-up is 8-10 minutes over 1000 m, and its walking step
						// below is 6 minutes over 300 m. Both are longer than in the other bands.
						host.timeView.setText("8-10分钟");
						host.speedView.setText("5-5.5km/h");
						host.distanceView.setText("1000m");
					} else if (checkedId == host.middleRunButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						// Both sexes share the 20-minute, 5000 m run below BMI 23 and diverge from
						// BMI 23 up. Example: BMI 24 gives 30 minutes within 6000 m for sex 1,
						// against 28 minutes within 5500 m for sex 0.
						if (host.sex == 1) {
							if (host.bmi < 18.5) {
								host.timeView.setText("20分钟");
								host.distanceView.setText("5000m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("20分钟");
								host.distanceView.setText("5000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("30分钟");
								host.distanceView.setText("6000m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("40分钟");
								host.distanceView.setText("7000m以内");
							}
						} else if (host.sex == 0) {
							if (host.bmi < 18.5) {
								host.timeView.setText("20分钟");
								host.distanceView.setText("5000m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("20分钟");
								host.distanceView.setText("5000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("28分钟");
								host.distanceView.setText("5500m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("38分钟");
								host.distanceView.setText("6500m以内");
							}
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate))
										+ "次/分钟");
						host.speedView.setText("8-12km/h");
					} else if (checkedId == host.walkingButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText("逐渐回归正常，不可超过最高心率");
						host.timeView.setText("6分钟");
						host.speedView.setText("3km/h");
						host.distanceView.setText("300m");
					}
					// The two lowest BMI bands give both sexes 39 minutes and 6300 m. Only the
					// upper two bands differ: BMI 26 gives 59 minutes and 8300 m for sex 1, and 57
					// minutes and 7800 m for sex 0.
					if (host.sex == 1) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 39;
							host.totalMetres = 6300;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 39;
							host.totalMetres = 6300;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 49;
							host.totalMetres = 7300;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 59;
							host.totalMetres = 8300;
						}
					} else if (host.sex == 0) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 39;
							host.totalMetres = 6300;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 39;
							host.totalMetres = 6300;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 47;
							host.totalMetres = 6800;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 57;
							host.totalMetres = 7800;
						}
					}
					host.prescriptionDescribe.setText("根据您的个人所填信息,您属于"
							+ host.bodyType + "体型,您的运动处方需锻炼总时间为"
							+ host.totalMinutes + "分钟,总里程" + host.totalMetres
							+ "m");
				} else if ((host.age >= 31) && (host.age <= 41)) {
					// Ages 31 to 41 use the same warm-up as ages 6 to 12, 42 to 50 and 51 to 60: 5
					// minutes at 4 km/h over 300-400m. Their middle run reaches 45 minutes, the
					// longest of any band.
					if (checkedId == host.readyButton.getId()) {
						if (host.dataLayout.getVisibility() == 0) {
							host.dataLayout.setVisibility(4);
						}
						if (host.readyScrollView.getVisibility() == 4) {
							host.readyScrollView.setVisibility(0);
						}
					} else if (checkedId == host.warmUpButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);

						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate - 10))
										+ "次/分钟");
						host.timeView.setText("5分钟");
						host.speedView.setText("4km/h");
						host.distanceView.setText("300-400m");
					} else if (checkedId == host.middleRunButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						// Unlike sex 1, sex 0 gets a distinct time for each of its four BMI bands
						// here: 23, 24, 33 and 43 minutes.
						if (host.sex == 1) {
							if (host.bmi < 18.5) {
								host.timeView.setText("25分钟");
								host.distanceView.setText("5000m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("25分钟");
								host.distanceView.setText("5000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("35分钟");
								host.distanceView.setText("6000m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("45分钟");
								host.distanceView.setText("7000m以内");
							}
						} else if (host.sex == 0) {
							if (host.bmi < 18.5) {
								host.timeView.setText("23分钟");
								host.distanceView.setText("5000m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("24分钟");
								host.distanceView.setText("5000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("33分钟");
								host.distanceView.setText("5500m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("43分钟");
								host.distanceView.setText("6500m以内");
							}
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate))
										+ "次/分钟");
						host.speedView.setText("8-10km/h");
					} else if (checkedId == host.walkingButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText("逐渐回归正常，不可超过最高心率");
						host.timeView.setText("5分钟");
						host.speedView.setText("3km/h");
						host.distanceView.setText("300m");
					}
					// Below BMI 23, sex 1 gets 40 minutes and sex 0 gets 38 or 39 minutes, all
					// over 5700 m. From BMI 23 up the sexes differ in both time and distance.
					if (host.sex == 1) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 40;
							host.totalMetres = 5700;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 40;
							host.totalMetres = 5700;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 50;
							host.totalMetres = 6700;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 60;
							host.totalMetres = 7700;
						}
					} else if (host.sex == 0) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 38;
							host.totalMetres = 5700;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 39;
							host.totalMetres = 5700;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 48;
							host.totalMetres = 6200;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 58;
							host.totalMetres = 7200;
						}
					}
					host.prescriptionDescribe.setText("根据您的个人所填信息,您属于"
							+ host.bodyType + "体型,您的运动处方需锻炼总时间为"
							+ host.totalMinutes + "分钟,总里程" + host.totalMetres
							+ "m");
				} else if ((host.age >= 42) && (host.age <= 50)) {
					// Ages 42 to 50. For sex 0 the middle run is shorter than for sex 1 in every
					// BMI band, for example 18 against 25 minutes below BMI 23.
					if (checkedId == host.readyButton.getId()) {
						if (host.dataLayout.getVisibility() == 0) {
							host.dataLayout.setVisibility(4);
						}
						if (host.readyScrollView.getVisibility() == 4) {
							host.readyScrollView.setVisibility(0);
						}
					} else if (checkedId == host.warmUpButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate - 10))
										+ "次/分钟");
						host.timeView.setText("5分钟");
						host.speedView.setText("4km/h");
						host.distanceView.setText("300-400m");
					} else if (checkedId == host.middleRunButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						if (host.sex == 1) {
							if (host.bmi < 18.5) {
								host.timeView.setText("25分钟");
								host.distanceView.setText("4500m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("25分钟");
								host.distanceView.setText("4500m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("30分钟");
								host.distanceView.setText("5000m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("40分钟");
								host.distanceView.setText("6000m以内");
							}
						} else if (host.sex == 0) {
							if (host.bmi < 18.5) {
								host.timeView.setText("18分钟");
								host.distanceView.setText("4000m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("18分钟");
								host.distanceView.setText("4000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("28分钟");
								host.distanceView.setText("5000m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("37分钟");
								host.distanceView.setText("6000m以内");
							}
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate))
										+ "次/分钟");
						host.speedView.setText("8-9km/h");
					} else if (checkedId == host.walkingButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						// From age 42 the walking step puts this label in heartbeatView instead of
						// the recovery note shown to younger bands. No rate is computed for this
						// phase.
						host.heartbeatView.setText("推荐心率");
						host.timeView.setText("4分钟");
						host.speedView.setText("3km/h");
						host.distanceView.setText("200m");
					}
					// In the two lowest BMI bands sex 0 also gets smaller totals here: 32 minutes
					// and 4500 m, against 39 minutes and 5000 m for sex 1.
					if (host.sex == 1) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 39;
							host.totalMetres = 5000;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 39;
							host.totalMetres = 5000;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 44;
							host.totalMetres = 5500;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 54;
							host.totalMetres = 6500;
						}
					} else if (host.sex == 0) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 32;
							host.totalMetres = 4500;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 32;
							host.totalMetres = 4500;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 42;
							host.totalMetres = 5500;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 51;
							host.totalMetres = 6500;
						}
					}
					host.prescriptionDescribe.setText("根据您的个人所填信息,您属于"
							+ host.bodyType + "体型,您的运动处方需锻炼总时间为"
							+ host.totalMinutes + "分钟,总里程" + host.totalMetres
							+ "m");
				} else if ((host.age >= 51) && (host.age <= 60)) {
					// Ages 51 to 60. The middle run keeps a fixed 6 km/h for every sex and BMI,
					// and only its time and distance vary.
					if (checkedId == host.readyButton.getId()) {
						if (host.dataLayout.getVisibility() == 0) {
							host.dataLayout.setVisibility(4);
						}
						if (host.readyScrollView.getVisibility() == 4) {
							host.readyScrollView.setVisibility(0);
						}
					} else if (checkedId == host.warmUpButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate - 10))
										+ "次/分钟");
						host.timeView.setText("5分钟");
						host.speedView.setText("4km/h");
						host.distanceView.setText("300-400m");
					} else if (checkedId == host.middleRunButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						// For sex 0 the lowest BMI band gets its own shorter run, 14 minutes
						// within 1800 m. For sex 1 the two lowest bands are the same.
						if (host.sex == 1) {
							if (host.bmi < 18.5) {
								host.timeView.setText("15分钟");
								host.distanceView.setText("2000m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("15分钟");
								host.distanceView.setText("2000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("20分钟");
								host.distanceView.setText("3000m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("30分钟");
								host.distanceView.setText("4000m以内");
							}
						} else if (host.sex == 0) {
							if (host.bmi < 18.5) {
								host.timeView.setText("14分钟");
								host.distanceView.setText("1800m以内");
							} else if ((host.bmi >= 18.5)
									&& (host.bmi <= 22.9)) {
								host.timeView.setText("15分钟");
								host.distanceView.setText("2000m以内");
							} else if ((host.bmi >= 23)
									&& (host.bmi <= 24.9)) {
								host.timeView.setText("20分钟");
								host.distanceView.setText("3000m以内");
							} else if (host.bmi >= 25) {
								host.timeView.setText("28分钟");
								host.distanceView.setText("3700m以内");
							}
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate))
										+ "次/分钟");
						host.speedView.setText("6km/h");
					} else if (checkedId == host.walkingButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText("推荐心率");
						host.timeView.setText("3分钟");
						host.speedView.setText("3km/h");
						host.distanceView.setText("150m");
					}
					// Example: sex 0 with BMI 17.0 gives 偏瘦, 27 minutes and 2250 m. The 标准 band
					// gives both sexes 28 minutes and 2450 m.
					if (host.sex == 1) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 28;
							host.totalMetres = 2450;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 28;
							host.totalMetres = 2450;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 33;
							host.totalMetres = 3450;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 43;
							host.totalMetres = 4450;
						}
					} else if (host.sex == 0) {
						if (host.bmi < 18.5) {
							host.bodyType = "偏瘦";
							host.totalMinutes = 27;
							host.totalMetres = 2250;
						} else if ((host.bmi >= 18.5)
								&& (host.bmi <= 22.9)) {
							host.bodyType = "标准";
							host.totalMinutes = 28;
							host.totalMetres = 2450;
						} else if ((host.bmi >= 23)
								&& (host.bmi <= 24.9)) {
							host.bodyType = "偏胖";
							host.totalMinutes = 33;
							host.totalMetres = 3450;
						} else if (host.bmi >= 25) {
							host.bodyType = "肥胖";
							host.totalMinutes = 41;
							host.totalMetres = 4150;
						}
					}
					host.prescriptionDescribe.setText("根据您的个人所填信息,您属于"
							+ host.bodyType + "体型,您的运动处方需锻炼总时间为"
							+ host.totalMinutes + "分钟,总里程" + host.totalMetres
							+ "m");
				} else if ((host.age >= 61) && (host.age <= 65)) {
					// Ages 61 to 65. sex is never read in this band, and the warm-up and middle
					// run both last 10 minutes at the speeds shown.
					if (checkedId == host.readyButton.getId()) {
						if (host.dataLayout.getVisibility() == 0) {
							host.dataLayout.setVisibility(4);
						}
						if (host.readyScrollView.getVisibility() == 4) {
							host.readyScrollView.setVisibility(0);
						}
					} else if (checkedId == host.warmUpButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate - 10))
										+ "次/分钟");
						host.timeView.setText("10分钟");
						host.speedView.setText("4km/h");
						host.distanceView.setText("300-400m");
					} else if (checkedId == host.middleRunButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText(
								String.valueOf((host.targetHeartRate))
										+ "次/分钟");
						host.timeView.setText("10分钟");
						host.speedView.setText("5-5.5km/h");
						host.distanceView.setText("1000m以内");
					} else if (checkedId == host.walkingButton.getId()) {
						if (host.dataLayout.getVisibility() == 4) {
							host.dataLayout.setVisibility(0);
						}
						if (host.readyScrollView.getVisibility() == 0) {
							host.readyScrollView.setVisibility(4);
						}
						host.heartbeatView.setText("推荐心率");
						host.timeView.setText("3分钟");
						host.speedView.setText("3km/h");
						host.distanceView.setText("150m");
					}
					if (host.bmi < 18.5) {
						host.bodyType = "偏瘦";
					} else if ((host.bmi >= 18.5)
							&& (host.bmi <= 22.9)) {
						host.bodyType = "标准";
					} else if ((host.bmi >= 23)
							&& (host.bmi <= 24.9)) {
						host.bodyType = "偏胖";
					} else if (host.bmi >= 25) {
						host.bodyType = "肥胖";
					}
					host.prescriptionDescribe.setText("根据您的个人所填信息,您属于"
							+ host.bodyType + "体型,您的运动处方需锻炼总时间为23分钟,总里程1500m");
				} else if (host.age > 65) {
					// Ages above 65 get no phase data. checkedId is not read, only the ready
					// scroll view is hidden and the data layout keeps its current visibility.
					if (host.readyScrollView.getVisibility() == 0) {
						host.readyScrollView.setVisibility(4);
					}
					host.prescriptionDescribe
							.setText("您的年龄太大, 不推荐使用跑步机,或遵医嘱. 请在监护人陪伴下尝试.");
				}
			}
		} else {
			// Reached only when the stored birthday equals the sentinel. No age, heart-rate or BMI
			// field is written on this path, so the host keeps the values of any earlier call.
			host.prescriptionDescribe.setText("缺少年龄信息，无法给出健身处方,请到个人中心去完善您的个人信息");
			if (host.readyScrollView.getVisibility() == 0) {
				host.readyScrollView.setVisibility(4);
			}
		}
	}
}
