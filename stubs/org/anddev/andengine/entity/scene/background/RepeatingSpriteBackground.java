// Stand-in for AndEngine GLES1 RepeatingSpriteBackground: an image repeated over the camera area.
package org.anddev.andengine.entity.scene.background;

import android.graphics.Canvas;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class RepeatingSpriteBackground implements IBackground {
	private final Sprite mSprite;

	public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager, final IBitmapTextureAtlasSource pBitmapTextureAtlasSource) {
		final BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(pBitmapTextureAtlasSource.getWidth(), pBitmapTextureAtlasSource.getHeight(), TextureOptions.REPEATING_NEAREST_PREMULTIPLYALPHA);
		bitmapTextureAtlas.addTextureAtlasSource(pBitmapTextureAtlasSource, 0, 0);
		pTextureManager.loadTexture(bitmapTextureAtlas);
		final int width = Math.round(pCameraWidth);
		final int height = Math.round(pCameraHeight);
		this.mSprite = new Sprite(0, 0, width, height, new TextureRegion(bitmapTextureAtlas, 0, 0, width, height));
	}

	@Override
	public void onDraw(final Canvas pCanvas, final Camera pCamera) {
		this.mSprite.onDraw(pCanvas);
	}
}
