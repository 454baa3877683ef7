/*
 * Callback a meld area calls when its empty table space is tapped.
 */
package com.galrelio.library.cards.melds;

/** A tap on the free table of a meld area. */
public interface IMeldAreaSelectCallBack {
	void onSelect();
}
