/*
 * Draws a half-circle treadmill speedometer from 0 to 16 km/h and animates its needle toward the
 * last speed set. setSpeed clamps the speed and computeTargetAngle turns it into
 * targetNeedleAngle, while setProgress clamps a separate 0–100 target. Each onDraw recomputes
 * every size from the smaller view side, paints bands, ticks, labels, needle, text and hub, then
 * calls animateNeedle. animateNeedle moves needleAngle and progress one step and calls
 * postInvalidate, so redraws repeat frame by frame until both reach their targets.
 */
package com.selvilix.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class TreadmillDashBoardView extends View {
	private Paint arcPaint;

	private Paint needlePaint;

	private Paint tickPaint;

	private Paint speedTextPaint;

	private Paint labelPaint;

	private Paint centerPaint;

	private Paint shadowPaint;

	/**
	 * Smaller of width and height, recomputed in every onDraw; all geometry is viewSize * n / 302
	 * in integer math, so a 604-pixel side doubles each design unit (radius 129 becomes 258).
	 */
	private int viewSize = 0;

	private int strokeWidth = 4;

	private int tickWidth = 2;

	private int majorTickWidth = 3;

	/**
	 * Android arc angles start at 3 o'clock and grow clockwise, so 180 starts the dial at 9
	 * o'clock and the 180-degree sweep runs over the top, split into grey 90, green 45 and red 45.
	 */
	int startAngle = 180;

	float angle = 180;

	int arcSweep = 180;

	int greySweep = 90;

	int greenSweep = 45;

	int redSweep = 45;

	/**
	 * Forty steps of 4.5 degrees cover the arc with 41 ticks; every fifth tick falls 22.5 degrees
	 * apart, one per label.
	 */
	float tickStep = 4.5f;

	/**
	 * Rotating by -90 turns the canvas's upward direction toward 9 o'clock, so a line drawn along
	 * negative y lands on the dial's zero end.
	 */
	int startRotation = -90;

	/**
	 * 0 points the needle at "0" and 180 at "16"; animateNeedle moves this value toward
	 * targetNeedleAngle.
	 */
	float needleAngle = 0;

	float targetNeedleAngle = 0;

	private float progress;

	private float speed;

	private float targetProgress;

	private int needleLength = 110;

	private int needleTail = 35;

	private int needleHalfWidth = 12;

	private final static int[] SWEEP_COLORS = { 0xFFABABAB, 0xFFFCFCFC,
			0xFFBBBBBB, 0xFFFAFAFA, 0xFFBBBBBB, 0xFFFEFEFE, 0xFFCCCCCC,
			0xFFFAFAFA, 0xFFABABAB };

	private final static String[] LABELS = { "0", "2", "4", "6", "8", "10",
			"12", "14", "16" };

	private final static float[] LABEL_VALUES = { 0, 2, 4, 6, 8, 10, 12, 14, 16 };

	private String displayValue = "0";

	private String displayUnit = "km/h";

	@SuppressLint("NewApi")
	private void init(Context context) {
		// The paints below use BlurMaskFilter, which hardware-accelerated drawing does not render
		// on many API levels, so the view draws in software wherever layer types exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		BlurMaskFilter inBlurMask = new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER);
		BlurMaskFilter normalBlurMask = new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID);
		BlurMaskFilter centerBlurMask = new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID);
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setAntiAlias(true);
		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setAntiAlias(true);
		tickPaint.setColor(0xFFB5DE84);
		tickPaint.setMaskFilter(inBlurMask);

		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		needlePaint.setAntiAlias(true);
		needlePaint.setMaskFilter(normalBlurMask);

		speedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		speedTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		speedTextPaint.setAntiAlias(true);
		speedTextPaint.setColor(0xFFEDA64B);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setAntiAlias(true);
		// Centered at the origin, which onDraw moves to the dial center, so the gradient turns
		// around the hub.
		SweepGradient sweepGradient = new SweepGradient(0, 0, SWEEP_COLORS,
				null);
		centerPaint.setShader(sweepGradient);
		centerPaint.setMaskFilter(centerBlurMask);

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		shadowPaint.setAntiAlias(true);
		// The mask keeps only the alpha byte 0x55, giving translucent black for the ring under the
		// hub.
		shadowPaint.setColor(0xFF000000 & 0x55000000);
		shadowPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {

		viewSize = getWidth();
		if (getHeight() < getWidth()) {
			viewSize = getHeight();
		}
		// Moves the origin to the view center, lifted by 4 units, so every later coordinate is
		// relative to the needle pivot.
		canvas.translate(getWidth() / 2, getHeight() / 2 - viewSize * 4 / 302);

		// The arcs' stroke is centered on radius 129, which drawTicks relies on when it starts
		// major ticks half a stroke further out.
		RectF rect = new RectF(viewSize * -129 / 302, viewSize * -129 / 302,
				viewSize * 129 / 302, viewSize * 129 / 302);
		RectF centerRect = new RectF(viewSize * -19 / 302,
				viewSize * -19 / 302, viewSize * 19 / 302, viewSize * 19 / 302);
		RectF shadowRect = new RectF(viewSize * -20 / 302,
				viewSize * -20 / 302, viewSize * 20 / 302, viewSize * 20 / 302);

		strokeWidth = viewSize * 7 / 302;
		tickWidth = viewSize * 3 / 302;
		majorTickWidth = viewSize * 5 / 302;

		arcPaint.setStrokeWidth(strokeWidth);
		tickPaint.setStrokeWidth(strokeWidth);

		needleLength = viewSize * 110 / 302;
		needleTail = viewSize * 35 / 302;
		needleHalfWidth = viewSize * 12 / 302;

		angle = progress * 180 / 100;
		angle = needleAngle;
		// The order matters: bands first, ticks and labels over them, the needle next, and the hub
		// ovals last so they cover the needle's pivot.
		super.onDraw(canvas);
		// draw round bar background
		arcPaint.setColor(Color.rgb(244, 244, 244));
		// Three arcs with the same bounds lay the bands end to end: grey 180–270, green 270–315
		// and red 315–360 degrees.
		canvas.drawArc(rect, startAngle, greySweep, false, arcPaint);
		arcPaint.setColor(Color.rgb(26, 163, 91));
		canvas.drawArc(rect, startAngle + greySweep, greenSweep, false,
				arcPaint);
		arcPaint.setColor(Color.rgb(204, 50, 50));
		canvas.drawArc(rect, startAngle + greySweep + greenSweep, redSweep,
				false, arcPaint);

		drawTicks(canvas);
		drawScaleLabels(canvas);
		drawNeedle(canvas);
		updateDisplayValue();
		drawSpeedText(canvas);
		canvas.drawOval(shadowRect, shadowPaint);
		canvas.drawOval(centerRect, centerPaint);
		animateNeedle();
	}

	private void drawScaleLabels(Canvas canvas) {
		// Labels sit at hand-placed design coordinates just inside the arc, from "0" at 9 o'clock
		// to "16" at 3 o'clock; x is the text's left edge and y its baseline.
		labelPaint.setTextSize(viewSize * 14 / 302);
		canvas.drawText(LABELS[0], viewSize * -115 / 302, viewSize * 5 / 302,
				labelPaint);
		canvas.drawText(LABELS[1], viewSize * -105 / 302, viewSize * -40 / 302,
				labelPaint);
		canvas.drawText(LABELS[2], viewSize * -83 / 302, viewSize * -73 / 302,
				labelPaint);
		canvas.drawText(LABELS[3], viewSize * -50 / 302, viewSize * -95 / 302,
				labelPaint);
		canvas.drawText(LABELS[4], viewSize * -5 / 302, viewSize * -105 / 302,
				labelPaint);
		canvas.drawText(LABELS[5], viewSize * 35 / 302, viewSize * -94 / 302,
				labelPaint);
		canvas.drawText(LABELS[6], viewSize * 67 / 302, viewSize * -72 / 302,
				labelPaint);
		canvas.drawText(LABELS[7], viewSize * 90 / 302, viewSize * -39 / 302,
				labelPaint);
		canvas.drawText(LABELS[8], viewSize * 100 / 302, viewSize * 6 / 302,
				labelPaint);
	}

	private void drawTicks(Canvas canvas) {
		canvas.save();
		canvas.rotate(startRotation);
		// Tick colors follow the bands: indices 0–20 (0–90 degrees) are grey, 21–30 green and
		// 31–40 red.
		for (int i = 0; i < 41; i++) {
			if (i < 21) {
				arcPaint.setColor(Color.rgb(244, 244, 244));
			} else if (i >= 21 && i < 31) {
				arcPaint.setColor(Color.rgb(26, 163, 91));
			} else {
				arcPaint.setColor(Color.rgb(204, 50, 50));
			}
			// Major ticks at i = 0, 5, …, 40 run from the arc's outer edge (radius 129 plus half
			// the stroke) in to 120; minor ticks span only 129 to 123.
			if (i % 5 == 0) {
				arcPaint.setStrokeWidth(majorTickWidth);
				canvas.drawLine(0, viewSize * -129 / 302 - (strokeWidth / 2), 0,
						viewSize * -120 / 302, arcPaint);
			} else {
				arcPaint.setStrokeWidth(tickWidth);
				canvas.drawLine(0, viewSize * -129 / 302, 0,
						viewSize * -123 / 302, arcPaint);
			}

			canvas.rotate(tickStep);
		}
		// arcPaint is shared with the band arcs, so its width is put back; restore undoes all 41
		// rotations.
		arcPaint.setStrokeWidth(strokeWidth);
		canvas.restore();
	}

	private void updateDisplayValue() {

		if (speed > 1024 * 1024) {
			displayValue = (speed / (1024.0 * 1024)) + "";
			displayValue += "00000";
			if (displayValue.length() >= 5) {
				displayValue = displayValue.substring(0, 5);
			}
			displayUnit = "km/h";
		} else {
			displayValue = (speed / (1024.0)) + "";
			displayValue += "00000";
			if (displayValue.length() >= 5) {
				displayValue = displayValue.substring(0, 5);
			}
			displayUnit = "km/h";
		}

		// The text shown is the float's own string form, so setSpeed(9f) gives "9.0 km/h".
		displayValue =speed + "";
		displayUnit = "km/h";
	}

	private void drawSpeedText(Canvas canvas) {

		speedTextPaint.setTextSize(viewSize * 18 / 302);
		// Shifting left by 1.8 text sizes roughly centers the string on the pivot, 45 units above
		// it.
		canvas.drawText(displayValue + " " + displayUnit, -speedTextPaint
				.getTextSize() * 1.8f, viewSize * -45 / 302, speedTextPaint);
	}

	/**
	 * 让进度和表针逐步接近目标值，未到达时继续重绘：
	 * 表针与目标角度相差大于8°时，增大时每次转过差值的1/5，减小时每次转过差值的1/6，
	 * 否则每次转1°
	 */
	private void animateNeedle() {
		// progress climbs by 1 per frame and is snapped so it never overshoots, but it drops to a
		// lower target in one step.
		if (progress != targetProgress) {
			if (progress < targetProgress) {
				progress += 1;
				if (progress > targetProgress) {
					progress = targetProgress;
				}
			} else {
				progress = targetProgress;
			}
			postInvalidate();
		}
		if (needleAngle != targetNeedleAngle) {
			if (needleAngle < targetNeedleAngle) {

				// Example from 0 toward 90: gaps of 90, 72 and 57.6 give steps of 18, 14.4 and
				// 11.52; once the gap is 8 or less the needle moves 1 degree per frame and is
				// clamped at the target.
				float angleToTarget = targetNeedleAngle - needleAngle;
				if (angleToTarget > 8) {
					needleAngle += angleToTarget / 5;
				} else {
					needleAngle += 1;
				}
				if (needleAngle > targetNeedleAngle) {
					needleAngle = targetNeedleAngle;
				}
			}
			// After the branch above clamps, needleAngle equals the target, so this branch runs
			// only when starting above it; going from 180 to 0, the first step is 30.
			if (needleAngle > targetNeedleAngle) {

				float angleToTarget = needleAngle - targetNeedleAngle;
				if (angleToTarget > 8) {
					needleAngle -= angleToTarget / 6;
				} else {
					needleAngle -= 1;
				}
				if (needleAngle < targetNeedleAngle) {
					needleAngle = targetNeedleAngle;
				}
			}

			postInvalidate();
		}
	}

	/**
	 * 按当前角度绘制表针，表针由左右两部分组成
	 */
	private void drawNeedle(Canvas canvas) {
		// Two mirrored shapes run from the tip at (0, -needleLength), through the widest points at
		// ±needleHalfWidth on the pivot line, to a 1-unit tail at needleTail; two reds shade the
		// needle's two sides.
		Path pointerLeftPath = new Path();
		pointerLeftPath.moveTo(0, -needleLength);
		pointerLeftPath.lineTo(needleHalfWidth, 0.0f);
		pointerLeftPath.lineTo(1, needleTail);
		pointerLeftPath.lineTo(0.0f, needleTail);
		pointerLeftPath.close();

		Path pointerRightPath = new Path();
		pointerRightPath.moveTo(0, -needleLength);
		pointerRightPath.lineTo(-needleHalfWidth, 0.0f);
		pointerRightPath.lineTo(-1, needleTail);
		pointerRightPath.lineTo(0, needleTail);
		pointerRightPath.close();

		canvas.save();
		canvas.rotate(startRotation);
		canvas.rotate(needleAngle);

		needlePaint.setColor(0xFFAE0303);
		canvas.drawPath(pointerLeftPath, needlePaint);
		needlePaint.setColor(0xFFDE0202);
		canvas.drawPath(pointerRightPath, needlePaint);
		canvas.restore();
	}

	/**
	 * 将速度换算为表针的目标角度，相邻两个刻度值之间对应22.5度
	 */
	private void computeTargetAngle() {
		// Ranges are tested from the top down, each 2-unit interval spanning 22.5 degrees: speed 9
		// falls in 8–10 and gives (9 - 8) * 22.5 / 2 + 90 = 101.25. A negative speed matches no
		// branch and leaves the target unchanged.
		if (speed > LABEL_VALUES[7]) {
			targetNeedleAngle = (speed - LABEL_VALUES[7]) * 22.5f
					/ (LABEL_VALUES[8] - LABEL_VALUES[7]) + 157.5f;
		} else if (speed > LABEL_VALUES[6]) {
			targetNeedleAngle = (speed - LABEL_VALUES[6]) * 22.5f
					/ (LABEL_VALUES[7] - LABEL_VALUES[6]) + 135;
		} else if (speed > LABEL_VALUES[5]) {
			targetNeedleAngle = (speed - LABEL_VALUES[5]) * 22.5f
					/ (LABEL_VALUES[6] - LABEL_VALUES[5]) + 112.5f;
		} else if (speed > LABEL_VALUES[4]) {
			targetNeedleAngle = (speed - LABEL_VALUES[4]) * 22.5f
					/ (LABEL_VALUES[5] - LABEL_VALUES[4]) + 90;
		} else if (speed > LABEL_VALUES[3]) {
			targetNeedleAngle = (speed - LABEL_VALUES[3]) * 22.5f
					/ (LABEL_VALUES[4] - LABEL_VALUES[3]) + 67.5f;
		} else if (speed > LABEL_VALUES[2]) {
			targetNeedleAngle = (speed - LABEL_VALUES[2]) * 22.5f
					/ (LABEL_VALUES[3] - LABEL_VALUES[2]) + 45;
		} else if (speed > LABEL_VALUES[1]) {
			targetNeedleAngle = (speed - LABEL_VALUES[1]) * 22.5f
					/ (LABEL_VALUES[2] - LABEL_VALUES[1]) + 22.5f;
		} else if (speed > LABEL_VALUES[0]) {
			targetNeedleAngle = (speed - LABEL_VALUES[0]) * 22.5f
					/ (LABEL_VALUES[1] - LABEL_VALUES[0]) + 0;
		} else if (speed == LABEL_VALUES[0]) {
			targetNeedleAngle = 0;
		}

	}

	public TreadmillDashBoardView(Context context) {
		super(context);
		init(context);
	}

	public TreadmillDashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TreadmillDashBoardView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * 设置目标进度，限制在0到100之间
	 */
	public void setProgress(Float progress) {
		// From 100 up, progress also jumps to 100 at once; a null argument throws when it is
		// unboxed.
		if (progress < 0) {
			targetProgress = 0;
		} else {
			if (progress < 100) {
				targetProgress = progress;
			} else {
				targetProgress = 100;
				this.progress = 100;
			}
		}

		postInvalidate();
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(Float speed) {
		// Speeds of 16 or more are held at 16, which maps to 180 degrees; a null argument throws
		// when it is unboxed.
		if (speed < 16) {
			this.speed = speed;
		} else {
			this.speed = 16;
		}
		computeTargetAngle();
		postInvalidate();
	}

}
