/*
 * Draws, for each meld long enough to count, a translucent coloured band behind its cards and a
 * bonus label along its bottom edge. Each MeldSprite owns one Highlight and calls update() from
 * its own layout. update() creates the band and label on first need through CardSpriteManager,
 * recolours and repositions them, and hides them when the meld no longer qualifies; remove()
 * detaches them for good. The label needs a font set once through setTextFont; without it, only
 * the band is shown.
 */
package com.galrelio.library.cards.melds.highlight;

import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldsOnTable;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;

/**
 * Marks a burraco (a meld of at least MeldsOnTable.MIN_NUM_HIGHLIGHT cards): a coloured band
 * behind its cards, in the clean or dirty colour, and a label with its bonus (200 clean, 100
 * dirty).
 */
public class MeldHighlightManager {

	/**
	 * Margin by which the band extends past the cards on every side.
	 */
	private static final float PAD = 4f;
	private static final String CLEAN_BONUS = "+200";
	private static final String DIRTY_BONUS = "+100";
	/** Colour codes: 0 white, 1 red, 2 green, 3 gold, 4 silver, 5 blue. */
	private static final float[][] COLORS = {
		{1f, 1f, 1f},
		{0.9f, 0.2f, 0.2f},
		{0.2f, 0.8f, 0.2f},
		{1f, 0.84f, 0f},
		{0.75f, 0.75f, 0.8f},
		{0.3f, 0.5f, 1f}
	};

	private static Font textFont;

	public static void setTextFont(Font font) {
		textFont = font;
	}

	/** The band and the label of one meld, placed by the meld's layout. */
	public static class Highlight {
		private Rectangle band;
		private Text label;
		private boolean clean;

		public void hide() {
			if (band != null) {
				band.setVisible(false);
			}
			if (label != null) {
				label.setVisible(false);
			}
		}

		public void remove() {
			if (band != null) {
				CardSpriteManager.removeEntity(band);
				band = null;
			}
			if (label != null) {
				CardSpriteManager.removeEntity(label);
				label = null;
			}
		}

		/** Raises the label above the meld's cards. */
		public void bringLabelToTop() {
			if (label != null && label.isVisible()) {
				CardSpriteManager.setTop(label);
			}
		}

		/**
		 * Shows or hides the highlight for a meld whose cards span width x height from (x, y),
		 * turned by rotation.
		 */
		public void update(Meld meld, float x, float y, float rotation, float width, float height) {
			// Any other meld type, or a meld below MIN_NUM_HIGHLIGHT cards, hides an existing band
			// and label without removing them.
			if (meld.type != Meld.TYPE_MELD || meld.numCards < MeldsOnTable.MIN_NUM_HIGHLIGHT) {
				hide();
				return;
			}
			boolean isClean = meld.isClean();
			double rad = Math.toRadians(rotation);
			float cos = (float) Math.cos(rad);
			float sin = (float) Math.sin(rad);
			// The band is created once, on the first update that needs it, and later calls reuse
			// it.
			if (band == null) {
				band = new Rectangle(0, 0, width, height);
				band.setRotationCenter(0, 0);
				CardSpriteManager.addEntityAtBack(band);
			}
			float[] c = color(isClean ? MeldsOnTable.HIGHLIGHT_COLOR_CLEAN : MeldsOnTable.HIGHLIGHT_COLOR_DIRTY);
			band.setColor(c[0], c[1], c[2], 0.8f);
			band.setSize(width + PAD * 2, height + PAD * 2);
			// Moves the band's corner PAD outwards along both rotated axes: at rotation 0 it sits
			// at (x - 4, y - 4), and at 90 at (x + 4, y - 4).
			band.setPosition(x - PAD * cos + PAD * sin, y - PAD * sin - PAD * cos);
			band.setRotation(rotation);
			band.setVisible(true);
			if (textFont == null) {
				return;
			}
			// The label text is fixed when the label is created, so a meld that switches between
			// clean and dirty gets a new label in place of the old one.
			if (label == null || clean != isClean) {
				if (label != null) {
					CardSpriteManager.removeEntity(label);
				}
				label = new Text(0, 0, textFont, isClean ? CLEAN_BONUS : DIRTY_BONUS);
				label.setRotationCenter(0, 0);
				CardSpriteManager.addEntity(label);
			}
			clean = isClean;
			// The label is centred across the width and rests on the bottom edge of the unrotated
			// meld, then is rotated like the band.
			float lx = (width - label.getWidth()) * 0.5f;
			float ly = height - label.getHeight();
			label.setPosition(x + lx * cos - ly * sin, y + lx * sin + ly * cos);
			label.setRotation(rotation);
			label.setVisible(true);
		}
	}

	private static float[] color(int code) {
		// Codes outside the table fall back to the first colour.
		return code >= 0 && code < COLORS.length ? COLORS[code] : COLORS[0];
	}
}
