/*
 * All state is static and tied to one layer, so init must run before any other call; it clears
 * every map, pool and pending request. Face sprites come in through add. Back sprites are made by
 * the pool methods, and show makes more when a pool runs out. show, hide and releaseBack keep the
 * rule that a card is in backs only while it is face down, so get returns whatever shows it now.
 * setTop only queues a request; the reorder happens when updateHandler, registered with the
 * engine, runs.
 */
package com.galrelio.library.cards.manager;

import com.galrelio.library.cards.Card;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the link between each card and its sprites on one layer. A face-up card shows its own
 * sprite; a face-down card borrows a back sprite from the pool of its pack (copy 0 the first
 * back design, copy 1 the second). setTop requests are applied in order by updateHandler on
 * the update thread.
 */
public class CardSpriteManager {

	private static Entity layer;
	private static float cardScale = 1f;
	/**
	 * One face sprite per card, kept until init clears it.
	 */
	private static final HashMap<Card, Sprite> faces = new HashMap<Card, Sprite>();
	/**
	 * Back sprites lent to face-down cards; an entry means the card is showing its back now.
	 */
	private static final HashMap<Card, Sprite> backs = new HashMap<Card, Sprite>();
	private static final TextureRegion[] backRegions = new TextureRegion[2];
	private static final ArrayList<Sprite> freeBacks1 = new ArrayList<Sprite>();
	private static final ArrayList<Sprite> freeBacks2 = new ArrayList<Sprite>();
	/**
	 * Every back ever made, so hideAll reaches free and lent backs alike.
	 */
	private static final ArrayList<Sprite> allBacks = new ArrayList<Sprite>();
	private static final ArrayList<IEntity> pendingTop = new ArrayList<IEntity>();

	public static IUpdateHandler updateHandler = new IUpdateHandler() {
		@Override
		public void onUpdate(float secondsElapsed) {
			applyPendingTop();
		}

		@Override
		public void reset() {
			// A reset drops queued reorders without applying them.
			pendingTop.clear();
		}
	};

	public static void init(Entity cardLayer, float cardWidth, float cardHeight, float scale) {
		layer = cardLayer;
		cardScale = scale;
		faces.clear();
		backs.clear();
		backRegions[0] = null;
		backRegions[1] = null;
		freeBacks1.clear();
		freeBacks2.clear();
		allBacks.clear();
		pendingTop.clear();
	}

	public static void createBackCardsPool(TextureRegion back, int count) {
		createPool(0, back, count);
	}

	public static void createBackCardsPool2(TextureRegion back, int count) {
		createPool(1, back, count);
	}

	private static void createPool(int pool, TextureRegion back, int count) {
		backRegions[pool] = back;
		for (int i = 0; i < count; i++) {
			// Sprites are made and attached now, hidden, so dealing seldom has to create one.
			freeList(pool).add(newBack(pool));
		}
	}

	private static ArrayList<Sprite> freeList(int pool) {
		return pool == 1 ? freeBacks2 : freeBacks1;
	}

	private static int poolOf(Card card) {
		// Second-design cards fall back to pool 0 when no second pool was set up.
		return card.copyIndex == 1 && backRegions[1] != null ? 1 : 0;
	}

	private static Sprite newBack(int pool) {
		Sprite back = new Sprite(0, 0, backRegions[pool]);
		prepare(back);
		layer.attachChild(back);
		allBacks.add(back);
		return back;
	}

	private static void prepare(Sprite sprite) {
		// Rotation and scale act about the top-left corner, the point HandLayout places.
		sprite.setRotationCenter(0, 0);
		sprite.setScaleCenter(0, 0);
		sprite.setScale(cardScale);
		sprite.setVisible(false);
	}

	/** Registers the face sprite of a card and puts it, hidden, on the layer. */
	public static void add(Card card, Sprite sprite) {
		prepare(sprite);
		faces.put(card, sprite);
		layer.attachChild(sprite);
	}

	/** The sprite that shows the card now: its back while it is face down, else its face. */
	public static Sprite get(Card card) {
		Sprite back = backs.get(card);
		// backs is checked first because it holds the card only while it is face down.
		return back != null ? back : faces.get(card);
	}

	public static void addEntity(IEntity entity) {
		layer.attachChild(entity);
	}

	/** Puts the entity beneath everything on the layer. */
	public static void addEntityAtBack(IEntity entity) {
		layer.attachChild(entity, 0);
	}

	public static void removeEntity(IEntity entity) {
		// Also dropped from the pending list, so that list keeps no reference to the removed
		// entity.
		pendingTop.remove(entity);
		layer.detachChild(entity);
	}

	public static void setTop(Card card) {
		setTop(get(card));
	}

	/** Brings the entity to the front of the layer. */
	public static void setTop(IEntity entity) {
		if (entity == null) {
			return;
		}
		// Remove then add: repeated requests collapse to one, and the latest request ends last, so
		// its entity lands on top.
		pendingTop.remove(entity);
		pendingTop.add(entity);
	}

	private static void applyPendingTop() {
		if (pendingTop.isEmpty() || layer == null) {
			return;
		}
		// Works on a copy of the list, cleared first, so setTop calls made meanwhile go to the
		// next pass.
		ArrayList<IEntity> entities = new ArrayList<IEntity>(pendingTop);
		pendingTop.clear();
		for (IEntity entity : entities) {
			// Detaching and re-attaching moves the entity to the end of the child list, where it
			// is drawn last; entities not on the layer are skipped.
			if (layer.detachChild(entity)) {
				layer.attachChild(entity);
			}
		}
	}

	/** Returns every back sprite to its pool and drops the pending reordering. */
	public static void resetLowLevel() {
		for (Map.Entry<Card, Sprite> entry : backs.entrySet()) {
			// Face sprites stay as they are; only backs go back to their pools.
			entry.getValue().setVisible(false);
			freeList(poolOf(entry.getKey())).add(entry.getValue());
		}
		backs.clear();
		pendingTop.clear();
	}

	public static void hideAll() {
		for (Sprite sprite : faces.values()) {
			sprite.setVisible(false);
		}
		for (Sprite sprite : allBacks) {
			sprite.setVisible(false);
		}
	}

	/**
	 * Makes the card visible as its faceUp asks, swapping face and back in place, and returns the
	 * sprite that shows it.
	 */
	public static Sprite show(Card card) {
		Sprite face = faces.get(card);
		Sprite back = backs.get(card);
		if (card.faceUp) {
			if (back != null) {
				if (face != null) {
					// The face takes the back's place and turn, so a flipped card stays where it
					// was.
					face.setPosition(back.getX(), back.getY());
					face.setRotation(back.getRotation());
				}
				releaseBack(card);
			}
			if (face != null) {
				face.setVisible(true);
			}
			return face;
		}
		if (back == null) {
			int pool = poolOf(card);
			ArrayList<Sprite> free = freeList(pool);
			// Reuses the last free back, or makes a new one when the pool is empty, so a face-down
			// card always gets a back.
			back = free.isEmpty() ? newBack(pool) : free.remove(free.size() - 1);
			if (face != null) {
				back.setPosition(face.getX(), face.getY());
				back.setRotation(face.getRotation());
			}
			backs.put(card, back);
		}
		if (face != null) {
			face.setVisible(false);
		}
		back.setVisible(true);
		return back;
	}

	/** Takes the card off the table: no sprite shows it. */
	public static void hide(Card card) {
		Sprite face = faces.get(card);
		if (face != null) {
			face.setVisible(false);
		}
		releaseBack(card);
	}

	private static void releaseBack(Card card) {
		Sprite back = backs.remove(card);
		if (back != null) {
			back.setVisible(false);
			// Resets the tint so the next card to borrow this back looks unmarked.
			back.setColor(1f, 1f, 1f);
			freeList(poolOf(card)).add(back);
		}
	}
}
