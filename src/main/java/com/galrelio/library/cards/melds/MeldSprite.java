/*
 * Lays out one meld's cards as an overlapping strip that starts at (startX, startY) and is turned
 * by rotation around that corner. Callers set the direction, an optional maximum length and the
 * start point, then call update(). update() writes each card's target x, y, rotation and face-up
 * flag, and resizes and places the invisible touch rectangle, the frame outline and the burraco
 * highlight to match. A tap counts only as a down followed by an up inside the touch rectangle,
 * and is passed to the select callback with this sprite.
 */
package com.galrelio.library.cards.melds;

import com.galrelio.library.cards.Card;

import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * One meld or pile laid out as a strip from (startX, startY), turned by rotation. Direction 1 runs
 * the cards to the right, direction 2 downwards. update() sets each card's target place, which
 * CardsAnimation then moves the sprites to.
 */
public class MeldSprite {

	public static final int DIRECTION_HORIZONTAL = 1;
	public static final int DIRECTION_VERTICAL = 2;

	/**
	 * When there is room, each next card is offset by 33% of the card width in a horizontal strip,
	 * or by 22% of the card height in a vertical one.
	 */
	private static final float STEP_HORIZONTAL = 0.33f;
	private static final float STEP_VERTICAL = 0.22f;

	public final Meld meld = new Meld();
	public float startX;
	public float startY;
	public float rotation;
	public final Rectangle touchArea;
	public final MeldFrame frame;

	private final float cardWidth;
	private final float cardHeight;
	private final IMeldSelectCallBack callBack;
	private int direction = DIRECTION_HORIZONTAL;
	private float maxLength;
	private boolean fixedTouchArea;
	private float touchWidth;
	private float touchHeight;
	private boolean touchEnabled;
	/**
	 * Set by a down on the touch area and cleared by cancel, up, or any call to setTouchEnabled.
	 */
	private boolean touchedDown;

	public final MeldHighlightManager.Highlight highlight = new MeldHighlightManager.Highlight();

	public MeldSprite(float cardWidth, float cardHeight, float x, float y, float rotation, IMeldSelectCallBack callBack) {
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		this.startX = x;
		this.startY = y;
		this.rotation = rotation;
		this.callBack = callBack;
		this.touchWidth = cardWidth;
		this.touchHeight = cardHeight;
		// Invisible hit box for the whole strip; like the cards and the frame, it rotates about
		// its top-left corner.
		touchArea = new Rectangle(x, y, cardWidth, cardHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				return onTouch(touchEvent, touchX, touchY);
			}
		};
		touchArea.setRotationCenter(0, 0);
		touchArea.setRotation(rotation);
		touchArea.setVisible(false);
		frame = new MeldFrame(x, y, cardWidth, cardHeight);
		frame.setRotation(rotation);
	}

	public void setType(int type) {
		meld.type = type;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Pins the touch rectangle and frame to this size; from then on update() no longer resizes
	 * them.
	 */
	public void setFixedTouchArea(float width, float height) {
		fixedTouchArea = true;
		touchWidth = width;
		touchHeight = height;
		touchArea.setSize(width, height);
		frame.setSize(width, height);
	}

	/** The longest the strip may grow along its direction; the cards overlap more beyond it. */
	public void setMaxLength(float maxLength) {
		this.maxLength = maxLength;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		// Drops a pending press, so a down made before the change cannot complete a tap after it.
		touchedDown = false;
		if (!enabled) {
			touchArea.setVisible(false);
		}
	}

	public void showFrame(boolean show) {
		frame.setVisible(show);
	}

	/** Puts a card on the pile or meld without the rules check. */
	public void add(Card card) {
		// The meld is re-sorted after every add, so the card's place in the strip follows the
		// meld's sort order, not the order in which cards were added.
		meld.addTop(card);
		meld.sort();
	}

	public int getDirection() {
		return direction;
	}

	/** Distance between two neighbouring cards along the strip. */
	public float getStep() {
		float natural = direction == DIRECTION_VERTICAL ? cardHeight * STEP_VERTICAL : cardWidth * STEP_HORIZONTAL;
		float card = direction == DIRECTION_VERTICAL ? cardHeight : cardWidth;
		// The strip is squeezed only with two or more cards and a positive maximum length. For
		// example, a vertical strip with cardHeight 100, 10 cards and maxLength 250 gives fit
		// (250-100)/9 = 16.7, below the natural 22, so the step becomes 16.7 and the strip is
		// exactly 250 long.
		if (meld.numCards > 1 && maxLength > 0) {
			float fit = (maxLength - card) / (meld.numCards - 1);
			if (fit < natural) {
				// Clamped at zero, so a maximum shorter than one card stacks the cards in one
				// place instead of running them backwards.
				return Math.max(fit, 0);
			}
		}
		return natural;
	}

	/** Width of the laid-out cards before rotation. */
	public float getWidth() {
		// A horizontal strip widens by one step per extra card; an empty meld still reports one
		// card's size, so its touch area keeps a card-sized box.
		if (direction == DIRECTION_VERTICAL || meld.numCards == 0) {
			return cardWidth;
		}
		return getStep() * (meld.numCards - 1) + cardWidth;
	}

	/** Height of the laid-out cards before rotation. */
	public float getHeight() {
		if (direction != DIRECTION_VERTICAL || meld.numCards == 0) {
			return cardHeight;
		}
		return getStep() * (meld.numCards - 1) + cardHeight;
	}

	public void update() {
		float step = getStep();
		double rad = Math.toRadians(rotation);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		for (int i = 0; i < meld.numCards; i++) {
			Card c = meld.get(i);
			// The offset is taken along the strip in the meld's own axes, then rotated about the
			// start corner into scene coordinates. At rotation 90, a vertical step of 22 places
			// the card at x - 22 and not lower down.
			float lx = direction == DIRECTION_VERTICAL ? 0 : step * i;
			float ly = direction == DIRECTION_VERTICAL ? step * i : 0;
			c.x = startX + lx * cos - ly * sin;
			c.y = startY + lx * sin + ly * cos;
			c.rotation = rotation;
			// Every card on a meld is shown face up.
			c.faceUp = true;
		}
		touchArea.setPosition(startX, startY);
		touchArea.setRotation(rotation);
		frame.setPosition(startX, startY);
		frame.setRotation(rotation);
		// Unless setFixedTouchArea was called, the touch rectangle and the frame follow the
		// strip's current size.
		if (!fixedTouchArea) {
			touchWidth = getWidth();
			touchHeight = getHeight();
			touchArea.setSize(touchWidth, touchHeight);
			frame.setSize(touchWidth, touchHeight);
		}
		// The highlight gets the unrotated size and applies the rotation itself.
		highlight.update(meld, startX, startY, rotation, getWidth(), getHeight());
	}

	private boolean onTouch(TouchEvent touchEvent, float touchX, float touchY) {
		if (!touchEnabled) {
			return false;
		}
		switch (touchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			touchedDown = true;
			break;
		case TouchEvent.ACTION_CANCEL:
			touchedDown = false;
			break;
		case TouchEvent.ACTION_UP:
			// The coordinates are relative to the touch rectangle, so the bounds check uses the
			// unrotated size; a release after the finger slid off selects nothing.
			boolean inside = touchX >= 0 && touchY >= 0 && touchX <= touchWidth && touchY <= touchHeight;
			// A matching down is required first, so a drag that starts elsewhere and ends here
			// does not select.
			if (touchedDown && inside && callBack != null) {
				touchedDown = false;
				callBack.onSelect(this);
			}
			touchedDown = false;
			break;
		}
		// While enabled, every action is reported as handled, even when nothing is selected.
		return true;
	}
}
