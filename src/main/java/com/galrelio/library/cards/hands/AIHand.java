/*
 * Builds a hidden translucent band and an icon along one screen edge. On each update it lays every
 * card face down in a row through HandLayout, with the natural spacing shrunk to fit the band.
 * update only sets target places; a CardsAnimation call moves the sprites.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * A robot's hand: face-down cards that peek iconSize into the screen from one edge, spread over
 * a band of backgroundWidth. align: 1 left, 2 top, 3 right, 4 bottom.
 */
public class AIHand implements IPlayerHand {

	public static final float BACKGROUND_BORDER = 5f;

	/**
	 * Natural spacing is 0.4 of a card width.
	 */
	private static final float STEP = 0.4f;

	public final Deck cards = new Deck();
	private final Deck selected = new Deck();
	private final int align;
	private final float iconSize;
	private final float backgroundWidth;
	private final int cameraWidth;
	private final int cameraHeight;
	private final float cardWidth;
	private final Rectangle background;

	public AIHand(int align, float iconSize, float backgroundWidth, int cameraWidth, int cameraHeight, float cardWidth, float cardHeight) {
		this.align = align;
		this.iconSize = iconSize;
		this.backgroundWidth = backgroundWidth;
		this.cameraWidth = cameraWidth;
		this.cameraHeight = cameraHeight;
		this.cardWidth = cardWidth;
		// The band is backgroundWidth long and iconSize plus the border thick; it is attached
		// beneath everything on the card layer, so cards draw over it.
		float[] band = HandLayout.band(align, backgroundWidth, iconSize + BACKGROUND_BORDER, cameraWidth, cameraHeight);
		background = new Rectangle(band[0], band[1], band[2], band[3]);
		background.setColor(0f, 0f, 0f, 0.3f);
		background.setVisible(false);
		CardSpriteManager.addEntityAtBack(background);
	}

	@Override
	public ITouchArea getTouchShape() {
		return background;
	}

	@Override
	public void setIcon(Sprite icon) {
		icon.setScaleCenter(0, 0);
		// Scaling about the top-left corner makes the icon iconSize wide and keeps its corner
		// where spot puts it.
		icon.setScale(iconSize / icon.getWidth());
		// along is half the band plus the border from the edge's centre, so the icon sits just
		// past the band's end.
		float[] p = HandLayout.spot(align, backgroundWidth * 0.5f + BACKGROUND_BORDER, 0, iconSize, cameraWidth, cameraHeight);
		icon.setPosition(p[0], p[1]);
		icon.setVisible(false);
		CardSpriteManager.addEntity(icon);
	}

	/** The turn timer comes with the game; the hand itself keeps none. */
	@Override
	public void setupTimeOut() {
	}

	@Override
	public void showBackground(boolean show) {
		background.setVisible(show);
	}

	@Override
	public void update() {
		// E.g. cardWidth 50 and backgroundWidth 310: length 300 and natural step 20; 13 cards fit
		// at 20, and 20 cards get (300-50)/19, about 13.2.
		float length = backgroundWidth - BACKGROUND_BORDER * 2;
		float step = HandLayout.step(cards.numCards, cardWidth * STEP, length, cardWidth);
		for (int i = 0; i < cards.numCards; i++) {
			Card card = cards.get(i);
			// Forced each time, so a card added face up still shows its back here.
			card.faceUp = false;
			// Passing iconSize as depth makes the cards reach iconSize in from the edge.
			HandLayout.place(card, align, i, cards.numCards, step, iconSize, cameraWidth, cameraHeight, cardWidth);
		}
	}

	@Override
	public void add(Card card) {
		cards.addTop(card);
	}

	@Override
	public void add(Deck newCards) {
		cards.addAll(newCards);
	}

	@Override
	public Deck getCards() {
		return cards;
	}

	@Override
	public Deck getSelectedCards() {
		// Returns a copy, so callers can't change the selection through it.
		Deck result = new Deck();
		result.copyFrom(selected);
		return result;
	}

	@Override
	public void removeSelectedCards() {
		for (int i = 0; i < selected.numCards; i++) {
			// Removes by equality, one occurrence for each selected card.
			cards.remove(selected.get(i));
		}
		selected.clear();
	}
}
