/*
 * Draws a progress ring. setMax and setProgress only store a value and call invalidate. Each
 * onDraw works out the stroke and the square bounds from the current size and padding, draws the
 * full grey circle, and then draws the blue arc over it.
 */
package com.norbelor.course.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress ring: a grey ring with an arc from the top, clockwise, for progress out of
 * max.
 */
public class CircularSeekBar extends View {
	private int max = 100;
	private int progress = 0;
	private Paint ringPaint;
	private Paint progressPaint;
	private RectF oval = new RectF();

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xFFDDDDDD);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(0xFF2196F3);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		// The stroke is a tenth of the drawable square, with a floor of 1 px; for example, a size
		// of 200 gives 20.
		float stroke = Math.max(size / 10f, 1f);
		ringPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeWidth(stroke);

		// A stroke is centred on the oval's edge, so insetting by half the stroke keeps the whole
		// ring inside the square.
		float left = getPaddingLeft() + (w - size) / 2f + stroke / 2;
		float top = getPaddingTop() + (h - size) / 2f + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);

		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// A max or progress of zero or below draws only the grey ring, and the check on max also
		// avoids dividing by zero.
		if (max > 0 && progress > 0) {
			// Progress above max is clamped to a full circle; for example, 25 of 100 gives a
			// 90-degree sweep starting at -90, the top.
			float sweep = 360f * Math.min(progress, max) / max;
			canvas.drawArc(oval, -90, sweep, false, progressPaint);
		}
	}
}
