/*
 * Turns a SeekBar on its side by swapping width and height for measuring and sizing, and by
 * rotating the canvas for drawing. A touch's y coordinate is mapped to progress. setProgress
 * re-runs the size step, so the thumb is placed again after each change.
 */
package com.garretro.binocontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Aufrecht stehende SeekBar: unten 0, oben max. setProgress meldet sich wie bei der SeekBar beim
 * OnSeekBarChangeListener.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are passed swapped so the superclass lays its track out along the
		// view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// Rotating by -90 degrees and shifting by the height puts the superclass's left end at the
		// bottom, so progress 0 draws at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A zero height would divide by zero below, so such events are refused, as are events on a
		// disabled bar.
		if (!isEnabled() || getHeight() <= 0) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The top maps to max and the bottom to 0. With max 100 and height 200, a touch at y
			// 50 gives 100 - 25 = 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			return true;
		default:
			return false;
		}
	}
}
