/*
 * Callbacks for a tap on a meld and for a meld area squeezing its melds.
 */
package com.galrelio.library.cards.melds;

/** A tap on one meld, and the notice that a meld area had to squeeze its melds to fit. */
public interface IMeldSelectCallBack {
	void onSelect(MeldSprite meld);

	void onMeldCompressed();
}
