// Stand-in for the AndEngine game engine: touch settings of the engine.
package org.anddev.andengine.engine.options;

public class TouchOptions {

	private boolean mRunOnUpdateThread;

	public TouchOptions setRunOnUpdateThread(final boolean pRunOnUpdateThread) {
		// Nothing reads this flag here, unlike AndEngine, which then handles touches on its update
		// thread.
		this.mRunOnUpdateThread = pRunOnUpdateThread;
		return this;
	}
}
