// Stand-in for AndEngine GLES1 IBackground: what is drawn behind the scene.
package org.anddev.andengine.entity.scene.background;

import android.graphics.Canvas;

import org.anddev.andengine.engine.camera.Camera;

public interface IBackground {
	/** Stand-in for the GL drawing: paints the background over the camera area. */
	void onDraw(Canvas pCanvas, Camera pCamera);
}
