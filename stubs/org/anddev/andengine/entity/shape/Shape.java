// Stand-in for AndEngine GLES1 Shape: an entity that is drawn and can be a touch area.
package org.anddev.andengine.entity.shape;

import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements ITouchArea {
	public Shape(final float pX, final float pY) {
		super(pX, pY);
	}

	/** There is no GL blending here; the shapes are drawn with their alpha. */
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	/** Called before each draw with no GL (null). */
	protected void onInitDraw(final GL10 pGL) {
	}

	@Override
	protected void doDraw(final Canvas pCanvas) {
		this.onInitDraw(null);
		this.drawShape(pCanvas);
	}

	/** Stand-in: paints the shape in its own coordinates. */
	protected abstract void drawShape(Canvas pCanvas);
}
