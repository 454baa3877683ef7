// Stand-in for AndEngine GLES1 RenderSurfaceView: a plain View that draws the engine's scene on a Canvas and passes touches to the engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setRenderer(final Engine pEngine) {
		this.mEngine = pEngine;
		pEngine.setSurfaceView(this);
		this.setOnTouchListener(pEngine);
	}

	@Override
	protected void onDraw(final Canvas pCanvas) {
		final Scene scene = this.mEngine == null ? null : this.mEngine.getScene();
		if (scene == null || this.getWidth() == 0 || this.getHeight() == 0) {
			return;
		}
		final Camera camera = this.mEngine.getCamera();
		final int saveCount = pCanvas.save();
		// Stretches the camera over the whole view in each axis, because no resolution policy
		// sizes this View, unlike AndEngine's RenderSurfaceView, whose onMeasure asks the engine's
		// resolution policy.
		pCanvas.scale(this.getWidth() / camera.getWidth(), this.getHeight() / camera.getHeight());
		if (scene.getBackground() != null) {
			scene.getBackground().onDraw(pCanvas, camera);
		}
		pCanvas.translate(-camera.getMinX(), -camera.getMinY());
		scene.onDraw(pCanvas);
		pCanvas.restoreToCount(saveCount);
	}
}
