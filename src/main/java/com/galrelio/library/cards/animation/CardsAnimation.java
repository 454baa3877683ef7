/*
 * Each public call opens a Batch and passes each card to place, which either sets the sprite at
 * once or queues a Move counted against the batch; the batch is then sealed. step, driven by
 * timedTimer, interpolates every Move. Once a sealed batch has no pending moves, step queues its
 * callback in ready, and callBackHandler runs it in its own update pass. Both handlers must be
 * registered with the engine for any callback to fire. A call without animation still reports only
 * through the next step.
 */
package com.galrelio.library.cards.animation;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.sprite.Sprite;

import java.util.ArrayList;

/**
 * Moves card sprites to the places their hand, pile or meld assigned (Card.x, y, rotation,
 * faceUp). timedTimer advances the moves each frame; callBackHandler then runs the callbacks of
 * the calls whose cards have all arrived. With animated false the cards jump to their places.
 */
public class CardsAnimation {

	/** Top cards of the stock that get a sprite; the rest lie hidden under them. */
	private static final int STOCK_VISIBLE = 2;

	/**
	 * The deck whose top STOCK_VISIBLE cards get sprites; moveStock sets where it lies.
	 */
	private final Deck stock;
	private float stockX;
	private float stockY;
	private float stockRotation;
	/**
	 * Running moves; each sprite has at most one, since place cancels the old move first.
	 */
	private final ArrayList<Move> moves = new ArrayList<Move>();
	private final ArrayList<Batch> batches = new ArrayList<Batch>();
	/**
	 * Callbacks of finished batches, waiting for callBackHandler.
	 */
	private final ArrayList<IAnimationCallBack> ready = new ArrayList<IAnimationCallBack>();

	public IUpdateHandler timedTimer = new IUpdateHandler() {
		@Override
		public void onUpdate(float secondsElapsed) {
			step(secondsElapsed);
		}

		@Override
		public void reset() {
		}
	};

	public IUpdateHandler callBackHandler = new IUpdateHandler() {
		@Override
		public void onUpdate(float secondsElapsed) {
			if (ready.isEmpty()) {
				return;
			}
			// Empties ready before any callback runs, so each queued callback runs once and
			// anything added later waits for the next pass.
			ArrayList<IAnimationCallBack> callBacks = new ArrayList<IAnimationCallBack>(ready);
			ready.clear();
			for (IAnimationCallBack callBack : callBacks) {
				callBack.onAnimationEnd();
			}
		}

		@Override
		public void reset() {
		}
	};

	private static final class Move {
		final Sprite sprite;
		final Batch batch;
		final float fromX, fromY, fromRotation;
		final float toX, toY, toRotation;
		/**
		 * Seconds taken from AnimationSpeed when the move was queued, so a later speed change
		 * leaves it alone.
		 */
		final float duration;
		float elapsed;

		/**
		 * Start values are read from the sprite now, so a move that replaces a cancelled one
		 * starts where the sprite stopped.
		 */
		Move(Sprite sprite, Batch batch, float toX, float toY, float toRotation, float duration) {
			this.sprite = sprite;
			this.batch = batch;
			this.fromX = sprite.getX();
			this.fromY = sprite.getY();
			this.fromRotation = sprite.getRotation();
			this.toX = toX;
			this.toY = toY;
			this.toRotation = toRotation;
			this.duration = duration;
		}
	}

	private static final class Batch {
		final IAnimationCallBack callBack;
		/**
		 * With waitAll the batch also waits until no move at all is running.
		 */
		final boolean waitAll;
		/**
		 * Moves of this batch still running: place adds one, and step and cancel take one off.
		 */
		int pending;
		/**
		 * Set by seal; until then the batch can't finish even when pending is 0.
		 */
		boolean sealed;

		Batch(IAnimationCallBack callBack, boolean waitAll) {
			this.callBack = callBack;
			this.waitAll = waitAll;
		}
	}

	public CardsAnimation(Deck stock) {
		this.stock = stock;
	}

	/** Moves one card to a place of its own, outside any hand or pile. */
	public void move(Card card, float x, float y, float rotation, IAnimationCallBack callBack) {
		// The target is stored on the card, so later place calls and other readers see the same
		// place.
		card.x = x;
		card.y = y;
		card.rotation = rotation;
		Batch batch = begin(callBack, false);
		place(card, true, batch);
		seal(batch);
	}

	/** Puts the stock at (x, y) and moves its top cards there. */
	public void moveStock(float x, float y, float rotation, IAnimationCallBack callBack) {
		stockX = x;
		stockY = y;
		stockRotation = rotation;
		Batch batch = begin(callBack, false);
		layoutStock(true, batch);
		seal(batch);
	}

	/** Gives the new top cards of the stock their sprites, in place. */
	public void updateStockSprites() {
		// No callback and no animation: the batch just ends silently on the next step.
		Batch batch = begin(null, false);
		layoutStock(false, batch);
		seal(batch);
	}

	public void animate(IPlayerHand hand, boolean animated, IAnimationCallBack callBack) {
		animate(hand.getCards(), animated, callBack);
	}

	public void animate(Deck cards, boolean animated, IAnimationCallBack callBack) {
		Batch batch = begin(callBack, false);
		for (int i = 0; i < cards.numCards; i++) {
			place(cards.get(i), animated, batch);
		}
		seal(batch);
	}

	public void animate(MeldsOnTable melds, boolean animated, IAnimationCallBack callBack) {
		Batch batch = begin(callBack, false);
		for (MeldSprite meld : melds.getMelds()) {
			placeMeld(meld, animated, batch);
		}
		seal(batch);
	}

	/** With waitAll the callback also waits for every other running move to end. */
	public void animate(MeldSprite meld, boolean animated, boolean waitAll, IAnimationCallBack callBack) {
		Batch batch = begin(callBack, waitAll);
		placeMeld(meld, animated, batch);
		seal(batch);
	}

	private void placeMeld(MeldSprite meld, boolean animated, Batch batch) {
		for (int i = 0; i < meld.meld.numCards; i++) {
			place(meld.meld.get(i), animated, batch);
		}
		meld.highlight.bringLabelToTop();
	}

	private void layoutStock(boolean animated, Batch batch) {
		// E.g. with 10 cards first is 8, so cards 0-7 lose their sprites and 8-9 are shown; with 1
		// card first is 0.
		int first = Math.max(stock.numCards - STOCK_VISIBLE, 0);
		for (int i = 0; i < stock.numCards; i++) {
			Card card = stock.get(i);
			card.faceUp = false;
			// Hidden cards get the stock coordinates too, so when they later reach the top they
			// start from the stock.
			card.x = stockX;
			card.y = stockY;
			card.rotation = stockRotation;
			if (i < first) {
				// A hidden card's running move is dropped before its sprite goes back to the pool.
				cancel(CardSpriteManager.get(card));
				CardSpriteManager.hide(card);
			} else {
				place(card, animated, batch);
			}
		}
	}

	private Batch begin(IAnimationCallBack callBack, boolean waitAll) {
		Batch batch = new Batch(callBack, waitAll);
		batches.add(batch);
		return batch;
	}

	private void seal(Batch batch) {
		batch.sealed = true;
	}

	private void place(Card card, boolean animated, Batch batch) {
		// Cancels the move of the sprite that shows the card now, before show may swap face and
		// back; that move's batch loses one pending move and can finish early.
		cancel(CardSpriteManager.get(card));
		Sprite sprite = CardSpriteManager.show(card);
		// With no sprite for the card nothing moves and the batch doesn't count it.
		if (sprite == null) {
			return;
		}
		CardSpriteManager.setTop(card);
		float duration = AnimationSpeed.getSeconds();
		// A duration of zero or less also jumps, so no Move ever divides by a zero duration.
		if (!animated || duration <= 0) {
			sprite.setPosition(card.x, card.y);
			sprite.setRotation(card.rotation);
			return;
		}
		moves.add(new Move(sprite, batch, card.x, card.y, card.rotation, duration));
		batch.pending++;
	}

	private void cancel(Sprite sprite) {
		if (sprite == null) {
			return;
		}
		// Walks backwards so removing by index doesn't skip the next entry.
		for (int i = moves.size() - 1; i >= 0; i--) {
			Move m = moves.get(i);
			if (m.sprite == sprite) {
				moves.remove(i);
				m.batch.pending--;
			}
		}
	}

	private void step(float secondsElapsed) {
		// Backwards for the same reason as in cancel.
		for (int i = moves.size() - 1; i >= 0; i--) {
			Move m = moves.get(i);
			m.elapsed += secondsElapsed;
			// Clamped so a long frame lands exactly on the target instead of going past it.
			float f = Math.min(m.elapsed / m.duration, 1f);
			// Ease out: fast start, soft landing
			float e = 1f - (1f - f) * (1f - f);
			// With e = 1 - (1 - f)^2, f = 0.5 gives e = 0.75: three quarters of the way at half
			// the time.
			m.sprite.setPosition(m.fromX + (m.toX - m.fromX) * e, m.fromY + (m.toY - m.fromY) * e);
			m.sprite.setRotation(m.fromRotation + (m.toRotation - m.fromRotation) * e);
			if (f >= 1f) {
				moves.remove(i);
				m.batch.pending--;
			}
		}
		for (int i = 0; i < batches.size(); i++) {
			Batch b = batches.get(i);
			// Finished batches release their callbacks in the order they were begun; i-- keeps the
			// index on the batch that slid into the removed slot.
			if (b.sealed && b.pending <= 0 && (!b.waitAll || moves.isEmpty())) {
				batches.remove(i--);
				if (b.callBack != null) {
					ready.add(b.callBack);
				}
			}
		}
	}
}
