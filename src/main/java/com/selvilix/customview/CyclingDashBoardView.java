/*
 * Draws a half-circle speedometer for 0–50 km/h and animates its needle. setSpeed clamps the speed
 * at 50, and computeTargetAngle maps it to targetNeedleAngle. Each onDraw draws the arcs, ticks,
 * labels, the needle at the current needleAngle, the speed text and the hub. It then calls
 * stepAnimation, which moves needleAngle and progress one step toward their targets and posts
 * another invalidate, so frames repeat until both arrive. Every size is scaled from dialSize, the
 * smaller of width and height, as a fraction of a 302-unit design.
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

@SuppressLint("NewApi")
public class CyclingDashBoardView extends View {

	private static final int[] sweepColors = { 0xFFABABAB, 0xFFFCFCFC,
		0xFFBBBBBB, 0xFFFAFAFA, 0xFFBBBBBB, 0xFFFEFEFE, 0xFFCCCCCC,
		0xFFFAFAFA, 0xFFABABAB };
	private static final String[] scaleLabels = { "0", "10", "20", "30", "40",
		"50" };
	/**
	 * Boundaries of the five 10 km/h segments that computeTargetAngle interpolates between.
	 */
	private static final float[] scaleValues = { 0F, 10F, 20F, 30F, 40F, 50F };

	// Draw Arc fields
	private int dialSize = 0;

	// Arc Paint
	private Paint arcPaint, innerGlowPaint, valuePaint, needlePaint,
	labelPaint, hubPaint, hubShadowPaint;

	private float progress;
	private float targetProgress;

	private float speed;

	private int arcStrokeWidth = 4;

	private int minorTickWidth = 2;
	private int majorTickWidth = 3;
	/**
	 * drawArc measures angles clockwise from 3 o'clock, so 180 starts the arc at 9 o'clock, and
	 * the three sweeps (72 + 72 + 36) cover the upper half circle.
	 */
	int startAngle = 180;
	float displayAngle = 180;

	int arcBaseAngle = 180;
	/**
	 * 灰色圆弧角度
	 */
	int grayArcSweep = 72;
	/**
	 * 绿色圆弧角度
	 */
	int greenArcSweep = 72;
	/**
	 * 红色圆弧角度
	 */
	int redArcSweep = 36;

	float tickAngleStep = 3.6F; // Degrees per tick, one tick per km/h

	/**
	 * Rotating by -90 turns the upward-pointing tick and needle shapes toward 9 o'clock, the zero
	 * position.
	 */
	int tickStartAngle = -90;

	/**
	 * Angle in degrees from the zero position; stepAnimation moves it toward targetNeedleAngle,
	 * which computeTargetAngle sets within 0–180.
	 */
	float needleAngle = 0;
	float targetNeedleAngle = 0;

	private int needleLength = 110;
	private int needleTail = 35;
	private int needleWidth = 12;

	private String speedText = "0", unitText = "km/h";

	public CyclingDashBoardView(Context context) {
		super(context);
		init(context);
	}

	public CyclingDashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CyclingDashBoardView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Drawing in a software layer lets the BlurMaskFilters set on the paints below take
		// effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		BlurMaskFilter innerMaskFilter = new BlurMaskFilter(1,
				BlurMaskFilter.Blur.INNER);
		BlurMaskFilter needleMaskFilter = new BlurMaskFilter(1,
				BlurMaskFilter.Blur.SOLID);
		BlurMaskFilter hubMaskFilter = new BlurMaskFilter(2,
				BlurMaskFilter.Blur.SOLID);

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setAntiAlias(true);

		innerGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerGlowPaint.setStyle(Paint.Style.STROKE);
		innerGlowPaint.setColor(0xFFB5DE84);
		innerGlowPaint.setAntiAlias(true);
		innerGlowPaint.setMaskFilter(innerMaskFilter);

		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		needlePaint.setAntiAlias(true);
		needlePaint.setMaskFilter(needleMaskFilter);

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(0xFFEDA64B);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);

		hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hubPaint.setStyle(Paint.Style.FILL);
		hubPaint.setAntiAlias(true);

		// Centered at 0,0 because onDraw translates the origin to the dial center, where the hub
		// is drawn.
		SweepGradient sweepGradient = new SweepGradient(0, 0, sweepColors, null);
		hubPaint.setShader(sweepGradient);
		hubPaint.setMaskFilter(hubMaskFilter);

		hubShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hubShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		hubShadowPaint.setAntiAlias(true);
		hubShadowPaint.setColor(0x55000000);
		hubShadowPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Initialize Properties
		dialSize = getWidth();
		if (getHeight() < getWidth()) {
			dialSize = getHeight();
		}

		// Moves the origin to the view center, nudged up by 4/302 of dialSize; all later
		// coordinates are relative to the dial center.
		canvas.translate(getWidth() / 2, getHeight() / 2 - dialSize * 4 / 302);
		// Arc Draw Rectangle
		RectF arcRectF = new RectF(dialSize * -129 / 302, dialSize * -129 / 302,
				dialSize * 129 / 302, dialSize * 129 / 302);

		// Multiplying before dividing by 302 keeps integer precision; with dialSize 604 the hub
		// radius is 38 and the arc radius is 258.
		RectF hubRect = new RectF(dialSize * -19 / 302, dialSize * -19 / 302,
				dialSize * 19 / 302, dialSize * 19 / 302);
		RectF hubShadowRect = new RectF(dialSize * -20 / 302, dialSize * -20 / 302,
				dialSize * 20 / 302, dialSize * 20 / 302);

		arcStrokeWidth = dialSize * 7 / 302;
		minorTickWidth = dialSize * 3 / 302;
		majorTickWidth = dialSize * 5 / 302;

		arcPaint.setStrokeWidth(arcStrokeWidth);
		innerGlowPaint.setStrokeWidth(arcStrokeWidth);

		needleLength = dialSize * 110 / 302;
		needleTail = dialSize * 35 / 302;
		needleWidth = dialSize * 12 / 302;

		displayAngle = progress * 180.0F / 100;
		displayAngle = needleAngle;

		super.onDraw(canvas);
		// Draw Arc
		arcPaint.setColor(Color.rgb(244, 244, 244));
		// Gray covers 180–252 degrees (0–20 km/h), green 252–324 (20–40) and red 324–360 (40–50);
		// each 72 degrees is 20 ticks of 3.6.
		canvas.drawArc(arcRectF, startAngle, grayArcSweep, false, arcPaint);
		arcPaint.setColor(Color.rgb(26, 163, 91));
		canvas.drawArc(arcRectF, startAngle + grayArcSweep, greenArcSweep,
				false, arcPaint);
		arcPaint.setColor(Color.rgb(204, 50, 50));
		canvas.drawArc(arcRectF, startAngle + grayArcSweep + greenArcSweep,
				redArcSweep, false, arcPaint);
		// Draw Ticks
		drawTicks(canvas);
		// Draw Labels
		drawScaleLabels(canvas);
		// Draw Needle
		drawNeedle(canvas);
		// Draw SpeedText
		updateSpeedText();
		// updateSpeedText must run first because this call draws the fields it sets.
		drawSpeedText(canvas);
		// Draw hub
		canvas.drawOval(hubShadowRect, hubShadowPaint);
		canvas.drawOval(hubRect, hubPaint);
		// Runs after drawing, so this frame shows the current angle and the posted invalidate
		// draws the next step.
		stepAnimation();
	}

	private void drawScaleLabels(Canvas canvas) {
		labelPaint.setTextSize(dialSize * 14 / 302);
		canvas.drawText(scaleLabels[0], dialSize * -115 / 302, dialSize * 5
				/ 302, labelPaint);
		canvas.drawText(scaleLabels[1], dialSize * -95 / 302, dialSize * -60
				/ 302, labelPaint);
		canvas.drawText(scaleLabels[2], dialSize * -44 / 302, dialSize * -100
				/ 302, labelPaint);
		canvas.drawText(scaleLabels[3], dialSize * 27 / 302, dialSize * -100
				/ 302, labelPaint);
		canvas.drawText(scaleLabels[4], dialSize * 78 / 302, dialSize * -60
				/ 302, labelPaint);
		canvas.drawText(scaleLabels[5], dialSize * 100 / 302, dialSize * 5
				/ 302, labelPaint);
	}

	private void drawTicks(Canvas canvas) {
		canvas.save();
		canvas.rotate(tickStartAngle);
		// Draws 51 ticks for 0–50 km/h inclusive; the color changes at 21 and 41, so ticks 0–20
		// are gray, 21–40 green and 41–50 red.
		for (int i = 0; i < 51; i++) {
			if (i < 21) {
				arcPaint.setColor(Color.rgb(244, 244, 244));
			} else if (i >= 21 && i < 41) {
				arcPaint.setColor(Color.rgb(26, 163, 91));
			} else {
				arcPaint.setColor(Color.rgb(204, 50, 50));
			}
			// Every tenth tick is major: it starts half the arc stroke beyond the arc radius,
			// reaching the stroke's outer edge, and runs in to 120/302.
			if (i % 10 == 0) {
				arcPaint.setStrokeWidth(majorTickWidth);
				canvas.drawLine(0, dialSize * -129 / 302 - arcStrokeWidth / 2,
						0, dialSize * -120 / 302, arcPaint);
			} else {
				arcPaint.setStrokeWidth(minorTickWidth);
				canvas.drawLine(0, dialSize * -129 / 302, 0, dialSize * -123
						/ 302, arcPaint);
			}
			// Rotation accumulates on the saved canvas, so tick i is drawn at i × 3.6 degrees from
			// zero.
			canvas.rotate(tickAngleStep);
		}
		arcPaint.setStrokeWidth(arcStrokeWidth);
		canvas.restore();
	}

	private void updateSpeedText(){
		if (speed > 1048576) {
			this.speedText = "" + speed / 1024D / 1024D;
			speedText += "00000";
			if (speedText.length() >= 5) {
				speedText = speedText.substring(0, 5);
			}
			this.unitText = "km/h";
		} else {
			this.speedText = "" + speed / 1024D;
			speedText += "00000";
			if (speedText.length() >= 5) {
				speedText = speedText.substring(0, 5);
			}
			this.unitText = "km/h";
		}
		// The drawn text comes from this final assignment: the float speed as Java prints it, such
		// as 25.0, with unit km/h.
		this.speedText = "" + speed;
		this.unitText = "km/h";
	}

	private void drawSpeedText(Canvas canvas) {
		valuePaint.setTextSize(dialSize * 18 / 302);
		// Shifting left by 1.8 text sizes roughly centers the text horizontally; the text sits
		// above the hub at -45/302.
		canvas.drawText(this.speedText + " " + this.unitText, -valuePaint.getTextSize() * 1.8F, dialSize * -45 / 302,
				valuePaint);
	}

	// Moves progress and needle one step toward their targets and requests another frame
	private void stepAnimation() {
		// Progress rises by 1 per frame but drops to a lower target at once.
		if (progress != targetProgress) {
			if (progress < targetProgress) {
				progress += 1.0f;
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
				float angleToTarget = targetNeedleAngle - needleAngle;

				// Far from the target, the needle moves a fifth of the gap per frame upward (a
				// sixth downward), then 1 degree per frame once within 8 degrees. For example, 0
				// to 90 goes 18, 32.4, 43.9 and so on, and ends on 90 by clamping.
				if (angleToTarget > 8) {
					needleAngle += (angleToTarget / 5);
				} else {
					needleAngle += 1;
				}

				if (needleAngle > targetNeedleAngle) {
					needleAngle = targetNeedleAngle;
				}
			}
			if (needleAngle > targetNeedleAngle) {
				float angleToTarget = needleAngle - targetNeedleAngle;

				if (angleToTarget > 8) {
					needleAngle -= (angleToTarget / 6);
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

	private void drawNeedle(Canvas canvas) {
		Path pointerLeftPath = new Path();
		// Each half is a four-point outline from the tip (0, -needleLength) through its widest
		// point beside the pivot to the tail, filled in its own shade of red.
		pointerLeftPath.moveTo(0, -needleLength);
		pointerLeftPath.lineTo(needleWidth, 0);
		pointerLeftPath.lineTo(1, needleTail);
		pointerLeftPath.lineTo(0, needleTail);
		pointerLeftPath.close();
		Path pointerRightPath = new Path();
		pointerRightPath.moveTo(0, -needleLength);
		pointerRightPath.lineTo(-needleWidth, 0);
		pointerRightPath.lineTo(-1, needleTail);
		pointerRightPath.lineTo(0, needleTail);
		pointerRightPath.close();
		canvas.save();
		// With -90 plus needleAngle, angle 0 points to 9 o'clock (0 km/h), 90 points straight up
		// and 180 points to 3 o'clock (50 km/h).
		canvas.rotate(tickStartAngle);
		canvas.rotate(needleAngle);
		needlePaint.setColor(0xFFAE0303);
		canvas.drawPath(pointerLeftPath, needlePaint);
		needlePaint.setColor(0xFFDE0202);
		canvas.drawPath(pointerRightPath, needlePaint);
		canvas.restore();
	}

	private void computeTargetAngle() {
		// Each 10 km/h segment spans 36 degrees, interpolated linearly; 25 km/h gives 72 + 5 × 36
		// / 10 = 90, straight up. A negative speed matches no branch and leaves the target
		// unchanged.
		if (speed <= scaleValues[1] && speed > scaleValues[0]) { // 0 -- 10
			float partAngle = 36F;
			targetNeedleAngle = (speed - scaleValues[0]) * partAngle
					/ (scaleValues[1] - scaleValues[0]);
		} else if (speed <= scaleValues[2] && speed > scaleValues[1]) { // 10 -- 20
			float partAngle = 36F;
			targetNeedleAngle = partAngle + (speed - scaleValues[1]) * partAngle
					/ (scaleValues[2] - scaleValues[1]);
		} else if (speed <= scaleValues[3] && speed > scaleValues[2]) { // 20 -- 30
			float partAngle = 36F;
			targetNeedleAngle = partAngle * 2 + (speed - scaleValues[2]) * partAngle
					/ (scaleValues[3] - scaleValues[2]);
		} else if (speed <= scaleValues[4] && speed > scaleValues[3]) { // 30 -- 40
			float partAngle = 36F;
			targetNeedleAngle = partAngle * 3 + (speed - scaleValues[3]) * partAngle
					/ (scaleValues[4] - scaleValues[3]);
		} else if (speed <= scaleValues[5] && speed > scaleValues[4]) { // 40 -- 50
			float partAngle = 36F;
			targetNeedleAngle = partAngle * 4 + (speed - scaleValues[4]) * partAngle
					/ (scaleValues[5] - scaleValues[4]);
		} else if (speed == scaleValues[0]) {
			targetNeedleAngle = 0F;
		}
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Auto-unboxing makes a null argument throw NullPointerException; a value of 100 or more also
	 * sets progress directly, skipping the animation.
	 */
	public void setProgress(Float progress) {
		if (progress < 0) {
			this.targetProgress = 0;
		} else if (progress < 100) {
			this.targetProgress = progress;
		} else {
			this.targetProgress = 100;
			this.progress = 100;
		}
		postInvalidate();
	}

	public float getSpeed() {
		return speed;
	}

	/**
	 * Only the upper end is clamped; negative speeds are stored as given.
	 */
	public void setSpeed(float speed) {
		if (speed < 50) {
			this.speed = speed;
		} else {
			this.speed = 50;
		}
		computeTargetAngle();
		postInvalidate();
	}
}
