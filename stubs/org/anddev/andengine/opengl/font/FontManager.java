// Stand-in for AndEngine GLES1 FontManager: keeps the loaded fonts.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<Font> mFontsManaged = new ArrayList<Font>();

	public void loadFont(final Font pFont) {
		this.mFontsManaged.add(pFont);
	}
}
