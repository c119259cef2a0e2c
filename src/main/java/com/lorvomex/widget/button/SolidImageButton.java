/*
 * Darkens its image while pressed: on each drawable-state change it either lays a half-transparent
 * black filter over the image or clears it.
 */
package com.lorvomex.widget.button;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button whose image darkens while it is pressed.
 */
public class SolidImageButton extends ImageButton {

	public SolidImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed())
			setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
		else
			clearColorFilter();
	}
}
