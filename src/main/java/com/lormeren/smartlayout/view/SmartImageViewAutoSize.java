/*
 * All three constructors end in init, so XML inflation and creation in code give the same setup.
 */
package com.lormeren.smartlayout.view;

import android.content.Context;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

/** An image view that loads from a URL and sizes itself to its picture's proportions. */
public class SmartImageViewAutoSize extends SmartImageView {

	public SmartImageViewAutoSize(Context context) {
		super(context);
		init();
	}

	public SmartImageViewAutoSize(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmartImageViewAutoSize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// adjustViewBounds keeps the picture's aspect ratio; FIT_CENTER shows it whole, centred
		// and uncropped.
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
