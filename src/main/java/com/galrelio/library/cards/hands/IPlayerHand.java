/*
 * Common contract for a seat's hand: cards come in through add, update computes their targets, and
 * the selection methods hand out and drop the cards picked for a play.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.sprite.Sprite;

/** A seat's hand. update() sets each card's target place along the hand's screen edge. */
public interface IPlayerHand {

	ITouchArea getTouchShape();

	/** The pot icon of the seat, shown once the side has taken its pot. */
	void setIcon(Sprite icon);

	void setupTimeOut();

	void showBackground(boolean show);

	void update();

	void add(Card card);

	void add(Deck cards);

	Deck getCards();

	Deck getSelectedCards();

	void removeSelectedCards();
}
