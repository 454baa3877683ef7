/*
 * Bundles a serializable game table with the player count and robot level that go with it.
 */
package com.galrelio.buracoitaliano;

import java.io.Serializable;

/** A single-player game in progress, as SaveGameManager keeps it. */
public class SavedGame implements Serializable {

	private static final long serialVersionUID = 1L;

	public int prefNumPlayers;
	/** The robots' level (AIManager.type). */
	public int level;
	/** The table: hands, stock, discard pile, pots, melds and whose turn it is. */
	public BuracoItalianoGameManager game;
}
