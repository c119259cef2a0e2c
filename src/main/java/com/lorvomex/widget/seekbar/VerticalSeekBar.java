/*
 * Turns a stock SeekBar on its side by swapping width and height when measuring and sizing, and by
 * rotating the canvas before the stock drawing. Touches are handled here rather than by SeekBar:
 * the y position sets the progress, and the traditional listener gets start, change and stop
 * calls. setProgress re-runs onSizeChanged so the bar is laid out again for the new value.
 */
package com.lorvomex.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar drawn and dragged vertically, 0 at the bottom. Its own drag reports to the
 * OnTraditionalSeekBarChangeListener; setProgress still reaches the ordinary listener's
 * onProgressChanged.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnTraditionalSeekBarChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	private OnTraditionalSeekBarChangeListener traditionalListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTraditionalSeekBarChangeListener(OnTraditionalSeekBarChangeListener l) {
		traditionalListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The stock bar is told its width is the view's height, so it lays its track along the
		// tall side.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After the -90 degree rotation the drawing would lie above the view; shifting by the
		// height brings it back inside the bounds, with 0 at the bottom.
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
		if (!isEnabled() || getHeight() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (traditionalListener != null)
				traditionalListener.onStartTrackingTouch(this);
			// fall through: the touch point sets the progress too
		case MotionEvent.ACTION_MOVE:
			setProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			setProgressFromTouch(event);
			if (traditionalListener != null)
				traditionalListener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (traditionalListener != null)
				traditionalListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	private void setProgressFromTouch(MotionEvent event) {
		// Progress counts up from the bottom: with max 100 and height 200, a touch at y 50 gives
		// 100 - 25 = 75. Touches above or below the bar are clamped to max or 0.
		int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
		setProgress(Math.max(0, Math.min(getMax(), progress)));
		if (traditionalListener != null)
			traditionalListener.onProgressChanged(this, getProgress(), true);
	}
}
