/*
 * onSizeChanged refits only when the width changes, so text set later keeps its size until the
 * next width change. fitText shrinks the paint in 1 px steps, measuring the whole text as one
 * line, and stops once it fits or reaches 8 px.
 */
package com.lormeren.smartlayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/** A button whose text shrinks until it fits on one line of the button's width. */
public class ButtonAutoSize extends Button {

	private static final float MIN_TEXT_SIZE_PX = 8f;

	public ButtonAutoSize(Context context) {
		super(context);
	}

	public ButtonAutoSize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonAutoSize(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			fitText(w);
		}
	}

	private void fitText(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		CharSequence text = getText();
		if (available <= 0 || text == null || text.length() == 0) {
			return;
		}
		float size = getTextSize();
		float start = size;
		while (size > MIN_TEXT_SIZE_PX && getPaint().measureText(text, 0, text.length()) > available) {
			size -= 1f;
			getPaint().setTextSize(size);
		}
		// Size only ever goes down from the current one, so a wider layout never enlarges the text
		// again.
		if (size != start) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
