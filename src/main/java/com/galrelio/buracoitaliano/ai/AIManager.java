package com.galrelio.buracoitaliano.ai;

/** The robots of single-player games. */
public class AIManager {

	/** Level: 1 easy, 2 normal, 3 hard. */
	public static int type = 2;
}
