/*
 * Draws a hue-saturation wheel and maps touches to colours. onSizeChanged rebuilds two shaders, a
 * sweep of hues and a white radial fade, which onDraw paints as two stacked circles. The marker is
 * placed from the shared hsv array, with hue as the angle and saturation as the fraction of the
 * radius. Touches and setColor both write hsv and then call changed(), which redraws and notifies
 * the listener.
 */
package com.lorvomex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the hue turns with the angle, the saturation grows from white at the centre to
 * the full colour at the rim. A touch or setColor moves the marker and reports the colour.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener listener;
	private final float[] hsv = { 0f, 0f, 1f };

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(4f);
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		listener = l;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clamped to at least 1 because RadialGradient rejects a radius of zero or less, which a
		// zero-sized layout would give.
		float r = Math.max(radius(), 1f);
		huePaint.setShader(new SweepGradient(w / 2f, h / 2f, new int[] { Color.RED, Color.YELLOW,
				Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null));
		whitePaint.setShader(new RadialGradient(w / 2f, h / 2f, r, Color.WHITE, 0x00ffffff,
				Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		canvas.drawCircle(cx, cy, r, huePaint);
		canvas.drawCircle(cx, cy, r, whitePaint);
		double a = Math.toRadians(hsv[0]);
		canvas.drawCircle(cx + (float) (Math.cos(a) * hsv[1] * r), cy + (float) (Math.sin(a) * hsv[1] * r),
				12f, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		// atan2 yields -180 to 180 degrees; adding 360 and taking the remainder maps this to 0 up
		// to 360. A touch straight above the centre (dx 0, dy negative) therefore gives 270.
		hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
		// Touches beyond the rim are clamped to full saturation.
		hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
		changed(Color.HSVToColor(hsv));
		return true;
	}

	/** Moves the marker to color and reports it as a touch would. */
	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		hsv[2] = 1f;
		changed(color);
	}

	private void changed(int color) {
		invalidate();
		if (listener != null)
			listener.onColorChanged(color);
	}
}
