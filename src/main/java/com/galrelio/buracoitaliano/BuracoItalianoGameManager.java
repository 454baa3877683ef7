package com.galrelio.buracoitaliano;

/** The kind of match the game table opens next: gameMode 1 single player, 2 online. */
public class BuracoItalianoGameManager {

	public static int gameMode = 1;
	public static int burracoType;
}
