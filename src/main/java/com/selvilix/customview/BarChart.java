/*
 * Draws a five-column bar chart of speeds on a fixed 0–50 scale. onDraw paints two arrowed axes,
 * then calls drawTicks, drawLabels and drawBars in that order. columnWidth is computed first
 * because the label and bar positions depend on it. setActualSpeed replaces the static speed array
 * that every BarChart instance shares and posts a redraw, and drawBars reads that array on each
 * frame.
 */
package com.selvilix.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BarChart extends View {

	private Paint paint;
	private static final String[] speedLabels = {"0", "10", "20", "30", "40", "50"};
	private static final String[] timeLabels = {"1", "2", "3", "4", "5"};

	/**
	 * Static, so a value set through any instance is drawn by all of them; entries at or below
	 * zero draw no bar.
	 */
	private static float[] actualSpeed = {0F, 0F, 0F, 0F, 0F};

	private float columnWidth;

	public BarChart(Context context) {
		super(context);
		initPaint();
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(255, 150, 0));
		paint.setStrokeWidth(5F);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Leaves the 50-pixel left margin plus 100 more, split into five columns; getWidth() is an
		// int, so width 655 gives 505 / 5 = 101 after integer division.
		columnWidth = (getWidth() - 150) / 5;
		super.onDraw(canvas);
		//Y-axis
		canvas.drawLine(50, 50, 50, getHeight() - 50, paint);
		Path axisY = new Path();
		axisY.moveTo(50, 30);
		axisY.lineTo(40, 50);
		axisY.lineTo(60, 50);
		axisY.close();
		canvas.drawPath(axisY, paint);
		//X-axis
		canvas.drawLine(50, getHeight() - 50, getWidth() - 50, getHeight() - 50, paint);
		Path axisX = new Path();
		axisX.moveTo(getWidth() - 30, getHeight() - 50);
		axisX.lineTo(getWidth() - 50, getHeight() - 60);
		axisX.lineTo(getWidth() - 50, getHeight() - 40);
		axisY.close();
		canvas.drawPath(axisX, paint);
		//Draw Ticks
		drawTicks(canvas);
		//Draw Texts
		drawLabels(canvas);
		//Draw Actual column
		drawBars(canvas);
	}
	
	private void drawTicks(Canvas canvas){
		canvas.save();
		for(int i = 0; i < 5; i++){
			// Tick i sits (i+1)/5 of the plot height (height minus 150) above the baseline; with
			// height 550 the ticks fall every 80 pixels, from y 420 up to y 100, matching the
			// 10–50 labels.
			canvas.drawLine(50, getHeight() - 50 - ((i + 1) * (getHeight() - 150) / 5), 60, getHeight() - 50 - ((i + 1) * (getHeight() - 150) / 5), paint);
		}
		canvas.restore();
	}
	
	private void drawLabels(Canvas canvas){
		paint.setTextSize(25F);
		canvas.drawText(speedLabels[0], 30, getHeight() - 50, paint);
		// Each speed label's baseline is 10 pixels below the y of its tick, so the text sits
		// beside the tick.
		canvas.drawText(speedLabels[1], 16, getHeight() - 40 - ((getHeight() - 150) / 5), paint);
		canvas.drawText(speedLabels[2], 16, getHeight() - 40 - ((getHeight() - 150) * 2 / 5), paint);
		canvas.drawText(speedLabels[3], 16, getHeight() - 40 - ((getHeight() - 150) * 3 / 5), paint);
		canvas.drawText(speedLabels[4], 16, getHeight() - 40 - ((getHeight() - 150) * 4 / 5), paint);
		canvas.drawText(speedLabels[5], 16, getHeight() - 40 - ((getHeight() - 150)), paint);
		
		canvas.drawText(timeLabels[0], (50 + columnWidth / 3) + 21, getHeight() - 20, paint);
		canvas.drawText(timeLabels[1], (50 + columnWidth + columnWidth / 3) + 21, getHeight() - 20, paint);
		canvas.drawText(timeLabels[2], (50 + 2 * columnWidth + columnWidth / 3) + 21, getHeight() - 20, paint);
		canvas.drawText(timeLabels[3], (50 + 3 * columnWidth + columnWidth / 3) + 21, getHeight() - 20, paint);
		canvas.drawText(timeLabels[4], (50 + 4 * columnWidth + columnWidth / 3) + 21, getHeight() - 20, paint);
		
		canvas.drawText("速度 / km/h", 80, 50, paint);
		canvas.drawText("时间 / minute", getWidth() - 155, getHeight() - 20, paint);
	}
	
	private void drawBars(Canvas canvas){
		for(int i = 0; i < actualSpeed.length; i++){
			if(actualSpeed[i] > 0){
				// Speed is scaled against the top label 50, so 25 gives 0.5 and a bar half the
				// plot height; values above 50 give bars taller than the top tick.
				float proportion = actualSpeed[i] / 50F;
				canvas.drawRect(50 + i * columnWidth + columnWidth / 3, getHeight() - 50 - ((getHeight() - 150) * proportion), 50 + i * columnWidth + 2 * columnWidth / 3, getHeight() - 50, paint);
				canvas.drawText(actualSpeed[i] + "", 50 + i * columnWidth + columnWidth / 3 + 5, getHeight() - 60 - ((getHeight() - 150) * proportion), paint);
			}
		}
	}

	public float[] getActualSpeed() {
		return actualSpeed;
	}

	/**
	 * Only a non-null five-element array is stored, and it is stored as a reference; any other
	 * argument keeps the old speeds, but a redraw is still posted.
	 */
	public void setActualSpeed(float[] yAxis) {
		if(yAxis != null && yAxis.length == 5){
			BarChart.actualSpeed = yAxis;
		}
		postInvalidate();
	}
}
