/*
 * Draws a rectangular outline from four thin rectangles attached as children, each LINE units
 * thick and white at 35% opacity. The constructor creates the four edges, and setSize then places
 * them so the outline fills width x height from the entity's own origin. setSize can be called
 * again later to resize the outline.
 */
package com.galrelio.library.cards.melds;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;

/** A thin translucent outline that marks a meld area or a pile. */
public class MeldFrame extends Entity {

	private static final float LINE = 2f;

	private final Rectangle top;
	private final Rectangle bottom;
	private final Rectangle left;
	private final Rectangle right;

	public MeldFrame(float x, float y, float width, float height) {
		super(x, y);
		top = createLine();
		bottom = createLine();
		left = createLine();
		right = createLine();
		// Rotation pivots on the top-left corner, the same pivot the touch rectangles use that
		// share this position and rotation.
		setRotationCenter(0, 0);
		setSize(width, height);
	}

	private Rectangle createLine() {
		Rectangle line = new Rectangle(0, 0, LINE, LINE);
		line.setColor(1f, 1f, 1f, 0.35f);
		attachChild(line);
		return line;
	}

	/**
	 * The bottom and right edges are inset by their thickness, so the outline covers exactly width
	 * x height.
	 */
	public void setSize(float width, float height) {
		top.setPosition(0, 0);
		top.setSize(width, LINE);
		bottom.setPosition(0, height - LINE);
		bottom.setSize(width, LINE);
		left.setPosition(0, 0);
		left.setSize(LINE, height);
		right.setPosition(width - LINE, 0);
		right.setSize(LINE, height);
	}
}
