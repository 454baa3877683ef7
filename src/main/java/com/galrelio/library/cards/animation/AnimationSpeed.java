/*
 * Holds one global move time as whole tenths of a second and converts it to seconds for
 * CardsAnimation.
 */
package com.galrelio.library.cards.animation;

/** The time of one card move, in tenths of a second, shared by every CardsAnimation. */
public class AnimationSpeed {

	/**
	 * The default of 2 gives 0.2 s; 0 or less makes every move jump to its place.
	 */
	private static int duration = 2;

	public static void setDuration(int tenths) {
		duration = tenths;
	}

	public static float getSeconds() {
		return duration * 0.1f;
	}
}
