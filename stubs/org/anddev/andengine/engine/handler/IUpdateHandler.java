// Stand-in for the AndEngine game engine: something run on every step of the update loop.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {

	void onUpdate(float pSecondsElapsed);

	void reset();
}
