// Stand-in for AndEngine GLES1 BitmapTextureAtlas: a texture of a given size whose images are painted into one Bitmap when it is first drawn.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlas implements ITexture {
	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	private final ArrayList<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();
	private final ArrayList<int[]> mSourcePositions = new ArrayList<int[]>();
	private Bitmap mBitmap;

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureOptions = pTextureOptions;
	}

	@Override
	public TextureOptions getTextureOptions() {
		return this.mTextureOptions;
	}

	/**
	 * No bounds check: AndEngine's atlas throws IllegalArgumentException for a source lying
	 * outside it, while here such a source is just clipped when the bitmap is painted.
	 */
	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pTexturePositionX, final int pTexturePositionY) {
		this.mSources.add(pSource);
		this.mSourcePositions.add(new int[] {pTexturePositionX, pTexturePositionY});
		this.mBitmap = null;
	}

	/** Stand-in: the atlas image with every source painted at its position. */
	public Bitmap getBitmap() {
		if (this.mBitmap == null && this.mWidth > 0 && this.mHeight > 0) {
			this.mBitmap = Bitmap.createBitmap(this.mWidth, this.mHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(this.mBitmap);
			for (int i = 0; i < this.mSources.size(); i++) {
				final Bitmap source = this.mSources.get(i).onLoadBitmap(Bitmap.Config.ARGB_8888);
				if (source != null) {
					canvas.drawBitmap(source, this.mSourcePositions.get(i)[0], this.mSourcePositions.get(i)[1], null);
					source.recycle();
				}
			}
		}
		return this.mBitmap;
	}
}
