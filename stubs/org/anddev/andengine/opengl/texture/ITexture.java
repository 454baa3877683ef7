// Stand-in for AndEngine GLES1 ITexture.
package org.anddev.andengine.opengl.texture;

public interface ITexture {
	TextureOptions getTextureOptions();
}
