/*
 * Does pure geometry in screen coordinates. step chooses the spacing, place writes a card's target
 * x, y and rotation, and bounds gives back the screen rectangle such a card covers. band and spot
 * place a background and an icon on the same edge. Any align other than 1 to 3 is treated as
 * bottom.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;

/**
 * Places hand cards in a row along a screen edge, centred on it. Cards turn to face the middle
 * of the screen: bottom 0, left 90, top 180, right -90 degrees, turning about their top-left
 * corner. depth is how far the row reaches in from the edge.
 */
public class HandLayout {

	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_TOP = 2;
	public static final int ALIGN_RIGHT = 3;
	public static final int ALIGN_BOTTOM = 4;

	public static boolean isHorizontal(int align) {
		return align == ALIGN_TOP || align == ALIGN_BOTTOM;
	}

	/** Space between two neighbours: natural, or less so that count cards fit in length. */
	public static float step(int count, float natural, float length, float cardWidth) {
		if (count < 2) {
			return natural;
		}
		// E.g. natural 20, length 300, cardWidth 50 and 20 cards: the fit (300-50)/19, about 13.2,
		// wins. When length is under one card width the fit is negative, and the 0 floor stacks
		// all the cards.
		return Math.max(Math.min(natural, (length - cardWidth) / (count - 1)), 0);
	}

	public static void place(Card card, int align, int index, int count, float step, float depth,
			int cameraWidth, int cameraHeight, float cardWidth) {
		float centre = isHorizontal(align) ? cameraWidth * 0.5f : cameraHeight * 0.5f;
		// span runs from the first card's left to the last card's right: 5 cards at step 20 and
		// width 50 give 130, so on an 800-wide screen the row starts at 335 and card 2 at 375.
		float span = (count - 1) * step + cardWidth;
		float along = centre - span * 0.5f + index * step;
		switch (align) {
		case ALIGN_TOP:
			// Turned 180 about its corner, the card extends left and up from (x, y), so x takes
			// the right end of its slot.
			card.x = along + cardWidth;
			card.y = depth;
			card.rotation = 180;
			break;
		case ALIGN_LEFT:
			card.x = depth;
			card.y = along;
			card.rotation = 90;
			break;
		case ALIGN_RIGHT:
			card.x = cameraWidth - depth;
			// Turned -90, the card extends up from y, so y takes the far end of its slot, as on
			// top.
			card.y = along + cardWidth;
			card.rotation = -90;
			break;
		default:
			card.x = along;
			card.y = cameraHeight - depth;
			card.rotation = 0;
			break;
		}
	}

	/** The screen rectangle {left, top, right, bottom} of a card placed on this edge. */
	public static float[] bounds(Card card, int align, float cardWidth, float cardHeight) {
		switch (align) {
		case ALIGN_TOP:
			// Each case mirrors place's rotation from the corner (x, y); on top the card spans
			// cardWidth to the left and cardHeight upward.
			return new float[]{card.x - cardWidth, card.y - cardHeight, card.x, card.y};
		case ALIGN_LEFT:
			return new float[]{card.x - cardHeight, card.y, card.x, card.y + cardWidth};
		case ALIGN_RIGHT:
			return new float[]{card.x, card.y - cardWidth, card.x + cardHeight, card.y};
		default:
			return new float[]{card.x, card.y, card.x + cardWidth, card.y + cardHeight};
		}
	}

	/** A band {x, y, width, height} of the given thickness along the edge, centred on it. */
	public static float[] band(int align, float length, float thickness, int cameraWidth, int cameraHeight) {
		switch (align) {
		case ALIGN_TOP:
			return new float[]{(cameraWidth - length) * 0.5f, 0, length, thickness};
		case ALIGN_LEFT:
			return new float[]{0, (cameraHeight - length) * 0.5f, thickness, length};
		case ALIGN_RIGHT:
			return new float[]{cameraWidth - thickness, (cameraHeight - length) * 0.5f, thickness, length};
		default:
			return new float[]{(cameraWidth - length) * 0.5f, cameraHeight - thickness, length, thickness};
		}
	}

	/** Top-left corner of a square of the given size, along from the edge's centre and inset from the edge. */
	public static float[] spot(int align, float along, float inset, float size, int cameraWidth, int cameraHeight) {
		switch (align) {
		case ALIGN_TOP:
			return new float[]{cameraWidth * 0.5f + along, inset};
		case ALIGN_LEFT:
			return new float[]{inset, cameraHeight * 0.5f + along};
		case ALIGN_RIGHT:
			return new float[]{cameraWidth - inset - size, cameraHeight * 0.5f + along};
		default:
			return new float[]{cameraWidth * 0.5f + along, cameraHeight - inset - size};
		}
	}
}
