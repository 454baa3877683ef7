/*
 * Callback a CardsAnimation batch calls once it completes.
 */
package com.galrelio.library.cards.animation;

/** Runs on the update thread once the cards of one animate or move call are in place. */
public interface IAnimationCallBack {
	void onAnimationEnd();
}
