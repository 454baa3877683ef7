// Stand-in for AndEngine GLES1 TextureOptions: filtering and wrapping of a texture.
package org.anddev.andengine.opengl.texture;

import javax.microedition.khronos.opengles.GL10;

public class TextureOptions {
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE);
	public static final TextureOptions REPEATING_NEAREST_PREMULTIPLYALPHA = new TextureOptions(GL10.GL_NEAREST, GL10.GL_REPEAT);

	public final int mMagFilter;
	public final int mWrapS;

	/**
	 * AndEngine's also keeps min filter, T wrap and premultiplied alpha.
	 */
	private TextureOptions(final int pMagFilter, final int pWrapS) {
		this.mMagFilter = pMagFilter;
		this.mWrapS = pWrapS;
	}
}
