// Stand-in for AndEngine GLES1 ScaleModifier: scales the entity from one value to another over a duration.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Lacks reset(), deepCopy() and getDuration(), so a finished modifier stays finished; AndEngine's
 * modifiers can be reset and reused.
 */
public class ScaleModifier implements IEntityModifier {
	private final float mDuration;
	private final float mFromScale;
	private final float mToScale;
	private final IEntityModifierListener mEntityModifierListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mFromScale = pFromScale;
		this.mToScale = pToScale;
		this.mEntityModifierListener = pEntityModifierListener;
		this.mEaseFunction = pEaseFunction;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			pEntity.setScale(this.mFromScale);
			if (this.mEntityModifierListener != null) {
				this.mEntityModifierListener.onModifierStarted(this, pEntity);
			}
		}
		final float secondsElapsedUsed = Math.max(0, Math.min(pSecondsElapsed, this.mDuration - this.mSecondsElapsed));
		this.mSecondsElapsed = this.mSecondsElapsed + pSecondsElapsed >= this.mDuration ? this.mDuration : this.mSecondsElapsed + pSecondsElapsed;
		final float percentageDone = this.mDuration <= 0 ? 1 : this.mEaseFunction.getPercentageDone(this.mSecondsElapsed, this.mDuration, 0, 1);
		pEntity.setScale(this.mFromScale + percentageDone * (this.mToScale - this.mFromScale));
		if (this.mSecondsElapsed >= this.mDuration) {
			this.mFinished = true;
			if (this.mEntityModifierListener != null) {
				this.mEntityModifierListener.onModifierFinished(this, pEntity);
			}
		}
		return secondsElapsedUsed;
	}
}
