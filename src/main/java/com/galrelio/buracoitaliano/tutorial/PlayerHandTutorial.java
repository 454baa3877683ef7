/*
 * Lays out the tutorial player's cards along one screen edge and turns taps into selection
 * changes. update computes every card's spot, lifting selected ones, and placeCard snaps one
 * sprite there after each change. A hidden touch rectangle feeds onTouch, which toggles a card
 * when press and release land on it. allowCards narrows what a tap may select, and
 * cardClickedCallBack hears every change. selected holds picks in click order while cards stays
 * sorted by sortType.
 */
package com.galrelio.buracoitaliano.tutorial;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.hands.HandLayout;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.lormeren.ui.button.IButtonCallBack;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * The tutorial player's hand: face-up cards in a row along one edge (align 4 is the bottom).
 * A tap on a card selects it, raising it, or puts it back; allowCards limits which cards can be
 * picked.
 */
public class PlayerHandTutorial implements IPlayerHand {

	/**
	 * cardWidth * STEP is the spacing passed to HandLayout.step; RAISE lifts a selected card by
	 * that share of card height, 20 for a 100-high card.
	 */
	private static final float STEP = 0.5f;
	private static final float RAISE = 0.2f;
	private static final float MARGIN = 5f;

	public int sortType = Deck.SORT_RANK;
	public final Deck cards = new Deck();

	private final Deck selected = new Deck();
	private Deck allowed;
	private final int align;
	private final int cameraWidth;
	private final int cameraHeight;
	private final float cardWidth;
	private final float cardHeight;
	private final float depth;
	private final float raise;
	private final Rectangle touchShape;
	private final Rectangle background;
	private boolean selectEnabled = true;
	private IButtonCallBack cardClickedCallBack;
	private Card touchedCard;

	public PlayerHandTutorial(int align, int cameraWidth, int cameraHeight, float cardWidth, float cardHeight,
			Engine engine, Sprite keyDown, Sprite keyNone) {
		this.align = align;
		this.cameraWidth = cameraWidth;
		this.cameraHeight = cameraHeight;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		// With cardHeight 100: depth 105 and raise 20, so the touch band is given 125 and the
		// background band 110.
		this.depth = cardHeight + MARGIN;
		this.raise = cardHeight * RAISE;
		float length = HandLayout.isHorizontal(align) ? cameraWidth : cameraHeight;
		float[] area = HandLayout.band(align, length, depth + raise, cameraWidth, cameraHeight);
		touchShape = new Rectangle(area[0], area[1], area[2], area[3]) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				// AndEngine passes coordinates local to the rectangle; adding its position gives
				// the scene coordinates that cardAt compares with card bounds.
				return onTouch(touchEvent, getX() + touchX, getY() + touchY);
			}
		};
		touchShape.setVisible(false);
		float[] band = HandLayout.band(align, length, depth + MARGIN, cameraWidth, cameraHeight);
		background = new Rectangle(band[0], band[1], band[2], band[3]);
		background.setColor(0f, 0f, 0f, 0.25f);
		background.setVisible(false);
		CardSpriteManager.addEntityAtBack(background);
	}

	@Override
	public ITouchArea getTouchShape() {
		return touchShape;
	}

	@Override
	public void setIcon(Sprite icon) {
		icon.setScaleCenter(0, 0);
		float length = HandLayout.isHorizontal(align) ? cameraWidth : cameraHeight;
		float[] p = HandLayout.spot(align, -length * 0.5f + MARGIN, depth + raise + MARGIN, icon.getWidthScaled(), cameraWidth, cameraHeight);
		icon.setPosition(p[0], p[1]);
		icon.setVisible(false);
		CardSpriteManager.addEntity(icon);
	}

	/** The tutorial plays without a turn timer. */
	@Override
	public void setupTimeOut() {
	}

	@Override
	public void showBackground(boolean show) {
		background.setVisible(show);
	}

	public void setSelectedEnable(boolean enable) {
		selectEnabled = enable;
		// Dropping the pending press keeps a touch begun before the change from toggling a card on
		// release.
		touchedCard = null;
	}

	/** The tutorial hand always shows every card in one row. */
	public void setExpandEnabled(boolean enable) {
	}

	public void setCardClickedCallBack(IButtonCallBack callBack) {
		cardClickedCallBack = callBack;
	}

	public void sortBy(int type) {
		sortType = type;
		cards.sortBy(type);
	}

	/** Only these cards can be selected from now on; others are put back. */
	public void allowCards(Deck cardsAllowed) {
		// A copy, so later changes to the caller's deck do not widen or narrow the set.
		allowed = new Deck();
		allowed.copyFrom(cardsAllowed);
		// Walks backwards because removing from selected shifts the entries after it.
		for (int i = selected.numCards - 1; i >= 0; i--) {
			Card card = selected.get(i);
			if (!allowed.contains(card)) {
				selected.remove(card);
				placeCard(card);
			}
		}
	}

	public void allowAll() {
		allowed = null;
	}

	@Override
	public void update() {
		// Leaves cardHeight / 7 + MARGIN free at both ends: with cardHeight 70 that is 15 a side,
		// 30 in all.
		float length = (HandLayout.isHorizontal(align) ? cameraWidth : cameraHeight) - (cardHeight / 7f + MARGIN) * 2;
		float step = HandLayout.step(cards.numCards, cardWidth * STEP, length, cardWidth);
		for (int i = 0; i < cards.numCards; i++) {
			Card card = cards.get(i);
			// Every card is shown face up and re-placed each time, selected ones at depth + raise.
			card.faceUp = true;
			HandLayout.place(card, align, i, cards.numCards, step, selected.contains(card) ? depth + raise : depth,
					cameraWidth, cameraHeight, cardWidth);
		}
	}

	@Override
	public void add(Card card) {
		cards.addTop(card);
		// Re-sorting after each add keeps the row in sortType order.
		cards.sortBy(sortType);
	}

	@Override
	public void add(Deck newCards) {
		cards.addAll(newCards);
		cards.sortBy(sortType);
	}

	@Override
	public Deck getCards() {
		return cards;
	}

	/** The selected cards, in hand order. */
	@Override
	public Deck getSelectedCards() {
		Deck result = new Deck();
		// Walking cards rather than selected yields hand order instead of click order.
		for (int i = 0; i < cards.numCards; i++) {
			if (selected.contains(cards.get(i))) {
				result.addTop(cards.get(i));
			}
		}
		return result;
	}

	@Override
	public void removeSelectedCards() {
		for (int i = 0; i < selected.numCards; i++) {
			cards.remove(selected.get(i));
		}
		selected.clear();
	}

	private Card cardAt(float x, float y) {
		// Checked from the last card down, so where neighbours' bounds overlap the later card
		// wins.
		for (int i = cards.numCards - 1; i >= 0; i--) {
			Card card = cards.get(i);
			float[] b = HandLayout.bounds(card, align, cardWidth, cardHeight);
			if (x >= b[0] && y >= b[1] && x <= b[2] && y <= b[3]) {
				return card;
			}
		}
		return null;
	}

	/** Moves one card, raised or not, straight to its place in the row. */
	private void placeCard(Card card) {
		// update recomputes every card's x and y; only this card's sprite is moved at once, and
		// nothing moves when CardSpriteManager has no sprite for it.
		update();
		Sprite sprite = CardSpriteManager.get(card);
		if (sprite != null) {
			sprite.setPosition(card.x, card.y);
		}
	}

	private boolean onTouch(TouchEvent touchEvent, float x, float y) {
		if (!selectEnabled) {
			return false;
		}
		switch (touchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			// Returns true only when the press hits a card, leaving other presses unhandled.
			touchedCard = cardAt(x, y);
			return touchedCard != null;
		case TouchEvent.ACTION_UP:
			Card card = cardAt(x, y);
			// A release toggles only the card that was pressed; sliding off onto another card or
			// empty space does nothing.
			if (card != null && card == touchedCard) {
				toggle(card);
			}
			touchedCard = null;
			return true;
		case TouchEvent.ACTION_CANCEL:
			touchedCard = null;
			return true;
		default:
			return true;
		}
	}

	private void toggle(Card card) {
		// Deselecting always works, even for cards outside allowed; selecting needs allowed to be
		// null or contain the card, otherwise nothing changes and no callback fires.
		if (selected.contains(card)) {
			selected.remove(card);
		} else if (allowed == null || allowed.contains(card)) {
			selected.addTop(card);
		} else {
			return;
		}
		placeCard(card);
		if (cardClickedCallBack != null) {
			cardClickedCallBack.onClick();
		}
	}
}
