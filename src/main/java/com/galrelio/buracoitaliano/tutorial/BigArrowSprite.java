/*
 * Places an upward arrow image so its top-middle tip sits on the given point and turns and scales
 * there; with width 64, the left edge goes to x - 32.
 */
package com.galrelio.buracoitaliano.tutorial;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * The tutorial's pointer. The arrow picture points up; its tip is put on (x, y) and it turns and
 * scales about the tip, so rotation 180 points down at (x, y).
 */
public class BigArrowSprite extends Sprite {

	public BigArrowSprite(float x, float y, float rotation, TextureRegion textureRegion) {
		super(x, y, textureRegion);
		float tipX = getWidth() * 0.5f;
		setPosition(x - tipX, y);
		setRotationCenter(tipX, 0);
		setScaleCenter(tipX, 0);
		setRotation(rotation);
	}
}
