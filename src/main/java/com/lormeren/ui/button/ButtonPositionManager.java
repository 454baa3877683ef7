/*
 * layout recomputes every button's position from scratch, so it runs after each addButton and
 * setPosition; list order decides which slot a button takes.
 */
package com.lormeren.ui.button;

import org.anddev.andengine.entity.scene.Scene;

import java.util.ArrayList;

/**
 * A row of screen buttons: the first at (x, y), each next one a button step further left (turned
 * by rotation). Added buttons are scaled, put on the scene and made touchable.
 */
public class ButtonPositionManager {

	private static final float STEP = 70f;

	private final Scene scene;
	private final float scale;
	private final ArrayList<ButtonSprite> buttons = new ArrayList<ButtonSprite>();
	private float x;
	private float y;
	private float rotation;

	public ButtonPositionManager(Scene scene, float scale) {
		this.scene = scene;
		this.scale = scale;
	}

	public void setPosition(float x, float y, float rotation) {
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		layout();
	}

	public void addButton(ButtonSprite button) {
		// Rotating and scaling about the top-left corner keeps each (x, y) slot at the button's
		// own corner.
		button.setRotationCenter(0, 0);
		button.setScaleCenter(0, 0);
		button.setScale(scale);
		buttons.add(button);
		scene.attachChild(button);
		scene.registerTouchArea(button);
		layout();
	}

	private void layout() {
		double rad = Math.toRadians(rotation);
		// Example: rotation 0 and scale 1.5 give a step of (-105, 0), so the third button sits at
		// (x - 210, y); rotation 90 gives a step of (0, -105).
		float dx = (float) -Math.cos(rad) * STEP * scale;
		float dy = (float) -Math.sin(rad) * STEP * scale;
		for (int i = 0; i < buttons.size(); i++) {
			ButtonSprite button = buttons.get(i);
			button.setPosition(x + dx * i, y + dy * i);
			button.setRotation(rotation);
		}
	}
}
