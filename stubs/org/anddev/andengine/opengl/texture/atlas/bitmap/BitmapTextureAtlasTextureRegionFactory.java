// Stand-in for AndEngine GLES1 BitmapTextureAtlasTextureRegionFactory: places asset images in an atlas and returns their regions.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	/**
	 * Path used as given; AndEngine's factory prefixes the base path set by setAssetBasePath.
	 */
	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		final AssetBitmapTextureAtlasSource source = new AssetBitmapTextureAtlasSource(pContext, pAssetPath);
		pBitmapTextureAtlas.addTextureAtlasSource(source, pTexturePositionX, pTexturePositionY);
		return new TextureRegion(pBitmapTextureAtlas, pTexturePositionX, pTexturePositionY, source.getWidth(), source.getHeight());
	}
}
