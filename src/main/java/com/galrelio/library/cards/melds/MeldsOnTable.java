/*
 * Manages one side's melds on the table. It creates MeldSprites from legal card groups, lays them
 * side by side inside the margins of a rotated rectangle, and routes taps on that rectangle either
 * to the meld under the finger or to the area as a whole. update() must run after melds are added;
 * it places each meld, gives it its maximum length, and records each meld's unrotated top-left
 * corner in meldPlaces, which findMeld later uses to hit-test taps. When the melds no longer fit
 * at normal spacing, update() squeezes them and reports it once through onMeldCompressed.
 */
package com.galrelio.library.cards.melds;

import com.galrelio.library.cards.Deck;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.input.touch.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One side's meld area: the melds of a team laid out inside a rectangle (x, y, width, height)
 * turned by rotation, inside the given margins. The static settings apply to every area.
 */
public class MeldsOnTable {

	/** Melds with at least this many cards are highlighted as a burraco. */
	public static int MIN_NUM_HIGHLIGHT = 7;
	/** The rule set; 9 is Burraco, the only one the melds check. */
	public static int RULES = 9;
	/** Sort type given to new melds. */
	public static int SORT_TYPE = Meld.SORT_MELD;
	/** Ranks that act as wild cards. */
	public static final List<Integer> WILD_RANKS = new ArrayList<Integer>();
	/** Direction of the cards inside each meld (see MeldSprite). */
	public static int DIRECTION = MeldSprite.DIRECTION_VERTICAL;
	/**
	 * Indices into MeldHighlightManager's colour table for clean and dirty burracos.
	 */
	public static int HIGHLIGHT_COLOR_CLEAN = 3;
	public static int HIGHLIGHT_COLOR_DIRTY = 4;

	/**
	 * Space between neighbouring melds, as a fraction of one card's width (or of its height when
	 * melds run horizontally).
	 */
	private static final float GAP = 0.1f;

	public final Rectangle touchArea;
	public MeldFrame frame;
	public IMeldSelectCallBack meldCallBack;

	private IMeldAreaSelectCallBack areaCallBack;
	private final float x;
	private final float y;
	private final float rotation;
	private final float width;
	private final float height;
	private final float marginX;
	private final float marginY;
	private final float marginEndX;
	private final float marginEndY;
	private final float cardWidth;
	private final float cardHeight;
	private final ArrayList<MeldSprite> melds = new ArrayList<MeldSprite>();
	/**
	 * Unrotated top-left corner of each meld inside the area, matched to melds by index and
	 * refilled by every update().
	 */
	private final ArrayList<float[]> meldPlaces = new ArrayList<float[]>();
	private boolean touchEnabled;
	private boolean touchMelds;
	private boolean touchTable;
	private boolean touchedDown;
	/**
	 * Records whether the last update() had to squeeze, so the compressed callback fires only on
	 * the change from normal spacing to squeezed.
	 */
	private boolean compressed;

	public MeldsOnTable(float x, float y, float rotation, float width, float height, float marginX, float marginY,
			float marginEndX, float marginEndY, float cardWidth, float cardHeight) {
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.width = width;
		this.height = height;
		this.marginX = marginX;
		this.marginY = marginY;
		this.marginEndX = marginEndX;
		this.marginEndY = marginEndY;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		touchArea = new Rectangle(x, y, width, height) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
				return onTouch(touchEvent, touchX, touchY);
			}
		};
		touchArea.setRotationCenter(0, 0);
		touchArea.setRotation(rotation);
		touchArea.setVisible(false);
	}

	public void setOnTouchCallBack(IMeldAreaSelectCallBack areaCallBack, IMeldSelectCallBack meldCallBack) {
		this.areaCallBack = areaCallBack;
		this.meldCallBack = meldCallBack;
	}

	/** Builds the outline, scaled by the given factor around the area's centre. */
	public void createFrame(float scale) {
		// For scale 0.9 and a 400 x 200 area, the outline is 360 x 180 and is moved in by 20 and
		// 10 in area coordinates. It is then rotated into scene coordinates, so it stays centred.
		float w = width * scale;
		float h = height * scale;
		float ox = (width - w) * 0.5f;
		float oy = (height - h) * 0.5f;
		float[] p = toScene(ox, oy);
		frame = new MeldFrame(p[0], p[1], w, h);
		frame.setRotation(rotation);
	}

	public void showFrame(boolean show) {
		if (frame != null) {
			frame.setVisible(show);
		}
	}

	/** A tap on a meld reports that meld. */
	public void enableTouchMelds() {
		touchMelds = true;
	}

	/** A tap on the free table reports the area. */
	public void enableTouchTable() {
		touchTable = true;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		touchedDown = false;
		if (!enabled) {
			touchArea.setVisible(false);
		}
	}

	public void reset() {
		for (MeldSprite meld : melds) {
			meld.highlight.remove();
		}
		melds.clear();
		meldPlaces.clear();
		compressed = false;
	}

	public List<MeldSprite> getMelds() {
		return melds;
	}

	/** Lays the cards down as a new meld; returns null, adding nothing, when they are no legal meld. */
	public MeldSprite createNewMeld(Deck cards) {
		if (cards == null || !Meld.isValid(cards)) {
			return null;
		}
		// Every new meld starts at the area's origin; its real place comes from the next update().
		MeldSprite meld = new MeldSprite(cardWidth, cardHeight, x, y, rotation, meldCallBack);
		meld.setType(Meld.TYPE_MELD);
		meld.setDirection(DIRECTION);
		meld.meld.sortBy(SORT_TYPE);
		meld.meld.addAll(cards);
		meld.meld.sort();
		// The meld is not laid out yet; the caller has to run update() before its cards move.
		melds.add(meld);
		return meld;
	}

	/** Sets the target place of every card on this area. */
	public void update() {
		float areaX = marginX;
		float areaY = marginY;
		float areaW = width - marginX - marginEndX;
		float areaH = height - marginY - marginEndY;
		// Vertical melds stand side by side across the width; horizontal melds stack down the
		// height.
		boolean vertical = DIRECTION == MeldSprite.DIRECTION_VERTICAL;
		float size = vertical ? cardWidth : cardHeight;
		float room = vertical ? areaW : areaH;
		float step = size * (1 + GAP);
		int n = melds.size();
		boolean squeezed = false;
		// For example, with cardWidth 60 the step is 66, so eight vertical melds need 7*66+60 =
		// 522. In a room of 480, the step drops to (480-60)/7 = 60, so neighbours touch with no
		// gap.
		if (n > 1 && (n - 1) * step + size > room) {
			// Clamped at zero when the room is narrower than one meld, which piles all melds on
			// one place.
			step = Math.max((room - size) / (n - 1), 0);
			squeezed = true;
		}
		meldPlaces.clear();
		for (int i = 0; i < n; i++) {
			MeldSprite meld = melds.get(i);
			float lx = vertical ? areaX + step * i : areaX;
			float ly = vertical ? areaY : areaY + step * i;
			float[] p = toScene(lx, ly);
			meld.setDirection(DIRECTION);
			// Each meld may grow across the whole free height (or width); beyond that, MeldSprite
			// tightens its own cards.
			meld.setMaxLength(vertical ? areaH : areaW);
			meld.startX = p[0];
			meld.startY = p[1];
			meld.rotation = rotation;
			meld.update();
			meldPlaces.add(new float[]{lx, ly});
		}
		// Reported only when the squeeze starts, not on every update while it lasts.
		if (squeezed && !compressed && meldCallBack != null) {
			meldCallBack.onMeldCompressed();
		}
		compressed = squeezed;
	}

	/**
	 * Converts area coordinates to scene coordinates by rotating about (x, y), the same corner the
	 * touch rectangle pivots on.
	 */
	private float[] toScene(float lx, float ly) {
		double rad = Math.toRadians(rotation);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		return new float[]{x + lx * cos - ly * sin, y + lx * sin + ly * cos};
	}

	private MeldSprite findMeld(float lx, float ly) {
		// Walks meldPlaces from the end, so where squeezed melds overlap the later one in the list
		// wins; melds added since the last update() have no place yet and cannot be hit.
		for (int i = meldPlaces.size() - 1; i >= 0; i--) {
			MeldSprite meld = melds.get(i);
			float[] p = meldPlaces.get(i);
			if (lx >= p[0] && ly >= p[1] && lx <= p[0] + meld.getWidth() && ly <= p[1] + meld.getHeight()) {
				return meld;
			}
		}
		return null;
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
			// The bounds are the full area, margins included, in the touch rectangle's own
			// coordinates.
			boolean inside = touchX >= 0 && touchY >= 0 && touchX <= width && touchY <= height;
			if (touchedDown && inside) {
				touchedDown = false;
				MeldSprite meld = findMeld(touchX, touchY);
				// A tap goes to the meld callback only when it hits a meld and meld touches are
				// on. In any other case, free table included, it falls back to the area callback
				// when table touches are on.
				if (meld != null && touchMelds && meldCallBack != null) {
					meldCallBack.onSelect(meld);
				} else if (touchTable && areaCallBack != null) {
					areaCallBack.onSelect();
				}
			}
			touchedDown = false;
			break;
		}
		return true;
	}
}
