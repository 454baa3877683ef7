// Stand-in for AndEngine GLES1 TextureRegion: a rectangle of a texture.
package org.anddev.andengine.opengl.texture.region;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion {
	private final ITexture mTexture;
	private int mTexturePositionX;
	private int mTexturePositionY;
	private final int mWidth;
	private final int mHeight;

	public TextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public void setTexturePosition(final int pTexturePositionX, final int pTexturePositionY) {
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
	}

	/** Stand-in for the GL drawing: paints this region of the atlas image over (0, 0, pWidth, pHeight). */
	public void onDraw(final Canvas pCanvas, final float pWidth, final float pHeight, final Paint pPaint) {
		if (!(this.mTexture instanceof BitmapTextureAtlas) || this.mWidth <= 0 || this.mHeight <= 0) {
			return;
		}
		final Bitmap bitmap = ((BitmapTextureAtlas) this.mTexture).getBitmap();
		if (bitmap == null) {
			return;
		}
		// Only the texture options' magnification filter decides Paint filtering, and the min
		// filter is ignored, whereas GL also uses the min filter when the region is drawn smaller
		// than its size.
		pPaint.setFilterBitmap(this.mTexture.getTextureOptions().mMagFilter == GL10.GL_LINEAR);
		if (this.mTexture.getTextureOptions().mWrapS == GL10.GL_REPEAT) {
			final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			final Matrix matrix = new Matrix();
			matrix.setTranslate(-this.mTexturePositionX, -this.mTexturePositionY);
			matrix.postScale(pWidth / this.mWidth, pHeight / this.mHeight);
			shader.setLocalMatrix(matrix);
			pPaint.setShader(shader);
			pCanvas.drawRect(0, 0, pWidth, pHeight, pPaint);
			pPaint.setShader(null);
		} else {
			final Rect source = new Rect(this.mTexturePositionX, this.mTexturePositionY, this.mTexturePositionX + this.mWidth, this.mTexturePositionY + this.mHeight);
			pCanvas.drawBitmap(bitmap, source, new RectF(0, 0, pWidth, pHeight), pPaint);
		}
	}
}
