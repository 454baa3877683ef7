// Stand-in for AndEngine GLES1 IUpdateHandler: something ticked by the engine's update loop.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
