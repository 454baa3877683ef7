/*
 * Callbacks the options menu makes when the player changes speed, deck, table, orientation or
 * orientation inversion.
 */
package com.galrelio.buracoitaliano.options.menu;

/** The game's answers to the in-game options menu. */
public interface IOptionsMenuClickHandler {

	void onChangeSpeed(String speed);

	void onChangeDeck(int deck);

	void onChangeTable(int table);

	void onChangeOrientation(int orientation);

	void onChangeOrientationInv(boolean inverted);
}
