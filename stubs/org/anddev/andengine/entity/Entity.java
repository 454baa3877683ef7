// Stand-in for AndEngine GLES1 Entity: position, rotation, scale, colour, children and entity modifiers.
package org.anddev.andengine.entity;

import android.graphics.Canvas;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	protected boolean mVisible = true;
	private IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;

	protected float mX;
	protected float mY;

	protected float mRotation;
	protected float mRotationCenterX;
	protected float mRotationCenterY;

	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public boolean isVisible() {
		return this.mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		this.mParent = pEntity;
	}

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public float getRotation() {
		return this.mRotation;
	}

	@Override
	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	@Override
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	@Override
	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	@Override
	public void setScaleX(final float pScaleX) {
		this.mScaleX = pScaleX;
	}

	@Override
	public void setScaleY(final float pScaleY) {
		this.mScaleY = pScaleY;
	}

	@Override
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.setColor(pRed, pGreen, pBlue);
		this.mAlpha = pAlpha;
	}

	/**
	 * Undoes ancestors' transforms first, then this one's in onDraw's order: translate, rotate
	 * back about the centre, unscale about the scale centre. E.g. no parent, position (10,20),
	 * scale 2 about (0,0): scene (30,40) gives local (10,10).
	 */
	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] parentCoordinates = this.mParent == null ? new float[] {pX, pY} : this.mParent.convertSceneToLocalCoordinates(pX, pY);
		float x = parentCoordinates[0] - this.mX;
		float y = parentCoordinates[1] - this.mY;
		if (this.mRotation != 0) {
			final double radians = Math.toRadians(-this.mRotation);
			final float dx = x - this.mRotationCenterX;
			final float dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + (float) (dx * Math.cos(radians) - dy * Math.sin(radians));
			y = this.mRotationCenterY + (float) (dx * Math.sin(radians) + dy * Math.cos(radians));
		}
		x = this.mScaleCenterX + (x - this.mScaleCenterX) / this.mScaleX;
		y = this.mScaleCenterY + (y - this.mScaleCenterY) / this.mScaleY;
		return new float[] {x, y};
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		this.mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean attachChild(final IEntity pEntity, final int pIndex) {
		this.mChildren.add(pIndex, pEntity);
		pEntity.setParent(this);
		return true;
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if (!this.mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		return true;
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		// Iterates over copies so modifiers and children may be added or removed during the
		// update; finished modifiers are dropped after their last tick.
		for (final IEntityModifier entityModifier : this.mEntityModifiers.toArray(new IEntityModifier[0])) {
			entityModifier.onUpdate(pSecondsElapsed, this);
			if (entityModifier.isFinished()) {
				this.mEntityModifiers.remove(entityModifier);
			}
		}
		for (final IEntity child : this.mChildren.toArray(new IEntity[0])) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void onDraw(final Canvas pCanvas) {
		if (!this.mVisible) {
			return;
		}
		// Canvas drawing, not AndEngine's OpenGL; restoring the save count keeps children's
		// transforms from leaking to siblings.
		final int saveCount = pCanvas.save();
		pCanvas.translate(this.mX, this.mY);
		if (this.mRotation != 0) {
			pCanvas.rotate(this.mRotation, this.mRotationCenterX, this.mRotationCenterY);
		}
		if (this.mScaleX != 1 || this.mScaleY != 1) {
			pCanvas.scale(this.mScaleX, this.mScaleY, this.mScaleCenterX, this.mScaleCenterY);
		}
		this.doDraw(pCanvas);
		for (final IEntity child : this.mChildren.toArray(new IEntity[0])) {
			child.onDraw(pCanvas);
		}
		pCanvas.restoreToCount(saveCount);
	}

	/** Stand-in: draws this entity alone, in its own coordinates. */
	protected void doDraw(final Canvas pCanvas) {
	}
}
