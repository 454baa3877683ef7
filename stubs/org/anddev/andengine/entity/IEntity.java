// Stand-in for AndEngine GLES1 IEntity: a node of the scene tree.
package org.anddev.andengine.entity;

import android.graphics.Canvas;

import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	boolean isVisible();

	void setVisible(boolean pVisible);

	void setParent(IEntity pEntity);

	float getX();

	float getY();

	void setPosition(float pX, float pY);

	float getRotation();

	void setRotation(float pRotation);

	void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

	void setScale(float pScale);

	void setScaleX(float pScaleX);

	void setScaleY(float pScaleY);

	void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

	void setAlpha(float pAlpha);

	void setColor(float pRed, float pGreen, float pBlue);

	void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

	float[] convertSceneToLocalCoordinates(float pX, float pY);

	void attachChild(IEntity pEntity);

	boolean attachChild(IEntity pEntity, int pIndex);

	boolean detachChild(IEntity pEntity);

	void registerEntityModifier(IEntityModifier pEntityModifier);

	void onUpdate(float pSecondsElapsed);

	/** Stand-in for the GL drawing: draws this entity and its children on a Canvas in parent coordinates. */
	void onDraw(Canvas pCanvas);
}
