// Stand-in for AndEngine GLES1 Sprite: a rectangle painted with a texture region, tinted by its colour.
package org.anddev.andengine.entity.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Sprite extends RectangularShape {
	private final TextureRegion mTextureRegion;
	private final Paint mPaint = new Paint();

	public Sprite(final float pX, final float pY, final TextureRegion pTextureRegion) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion);
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final TextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight);
		this.mTextureRegion = pTextureRegion;
	}

	public TextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}

	@Override
	protected void drawShape(final Canvas pCanvas) {
		// The tint multiplies each channel through a LightingColorFilter instead of GL colour
		// modulation, and is skipped when all three channels are 1.
		final boolean tinted = this.mRed != 1 || this.mGreen != 1 || this.mBlue != 1;
		this.mPaint.setColorFilter(tinted ? new LightingColorFilter(Color.rgb(this.mRed, this.mGreen, this.mBlue), 0) : null);
		this.mPaint.setAlpha(Math.round(Math.max(0, Math.min(1, this.mAlpha)) * 255));
		this.mTextureRegion.onDraw(pCanvas, this.mWidth, this.mHeight, this.mPaint);
	}
}
