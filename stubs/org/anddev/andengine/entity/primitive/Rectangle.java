// Stand-in for AndEngine GLES1 Rectangle: a rectangle filled with its colour.
package org.anddev.andengine.entity.primitive;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.anddev.andengine.entity.shape.RectangularShape;

public class Rectangle extends RectangularShape {
	private final Paint mPaint = new Paint();

	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	@Override
	protected void drawShape(final Canvas pCanvas) {
		this.mPaint.setColor(Color.argb(this.mAlpha, this.mRed, this.mGreen, this.mBlue));
		pCanvas.drawRect(0, 0, this.mWidth, this.mHeight, this.mPaint);
	}
}
