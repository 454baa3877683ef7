/*
 * pressed picks the 0.7 grey shade and is cleared by enable, release and cancel, so a button never
 * stays dark after a gesture ends.
 */
package com.lormeren.ui.button;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A sprite button: darkens while pressed and calls back when released over it. A disabled or
 * hidden button lets touches pass.
 */
public class ButtonSprite extends Sprite {

	private final IButtonCallBack callBack;
	private boolean enabled = true;
	private boolean pressed;

	public ButtonSprite(TextureRegion textureRegion, IButtonCallBack callBack) {
		super(0, 0, textureRegion);
		this.callBack = callBack;
	}

	public void enable(boolean enable) {
		enabled = enable;
		setPressed(false);
		setAlpha(enable ? 1f : 0.4f);
	}

	private void setPressed(boolean press) {
		pressed = press;
		float shade = press ? 0.7f : 1f;
		setColor(shade, shade, shade);
	}

	@Override
	public boolean onAreaTouched(TouchEvent touchEvent, float touchX, float touchY) {
		if (!enabled || !isVisible()) {
			return false;
		}
		// Touch coordinates are local to the sprite, so the bounds run from 0 to width and 0 to
		// height.
		boolean inside = touchX >= 0 && touchY >= 0 && touchX <= getWidth() && touchY <= getHeight();
		switch (touchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case TouchEvent.ACTION_MOVE:
			// Sliding out lightens the button and sliding back darkens it again; a release outside
			// then gives no click.
			if (pressed != inside) {
				setPressed(inside);
			}
			break;
		case TouchEvent.ACTION_UP:
			boolean click = pressed && inside;
			setPressed(false);
			if (click && callBack != null) {
				callBack.onClick();
			}
			break;
		case TouchEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}
		// Returning true takes every touch while enabled and visible, so sprites below get none of
		// them.
		return true;
	}
}
