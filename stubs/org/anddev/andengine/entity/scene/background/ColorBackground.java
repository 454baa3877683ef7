// Stand-in for AndEngine GLES1 ColorBackground: a plain colour.
package org.anddev.andengine.entity.scene.background;

import android.graphics.Canvas;
import android.graphics.Color;

import org.anddev.andengine.engine.camera.Camera;

/**
 * Opaque and fixed: there is no alpha and no setColor, unlike AndEngine's ColorBackground.
 */
public class ColorBackground implements IBackground {
	private final float mRed;
	private final float mGreen;
	private final float mBlue;

	public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	@Override
	public void onDraw(final Canvas pCanvas, final Camera pCamera) {
		pCanvas.drawColor(Color.rgb(this.mRed, this.mGreen, this.mBlue));
	}
}
