// Stand-in for AndEngine GLES1 GLHelper: there is no GL here, so its calls do nothing.
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
	/**
	 * Does nothing here, whereas AndEngine enables GL dithering.
	 */
	public static void enableDither(final GL10 pGL) {
	}
}
