// Stand-in for AndEngine GLES1 IEaseFunction.
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	IEaseFunction DEFAULT = EaseLinear.getInstance();

	float getPercentageDone(float pSecondsElapsed, float pDuration, float pMinValue, float pMaxValue);
}
