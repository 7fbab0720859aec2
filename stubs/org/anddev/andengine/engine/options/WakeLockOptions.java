// Stand-in for the AndEngine game engine: how the screen is kept on while the game runs.
package org.anddev.andengine.engine.options;

import android.os.PowerManager;

public enum WakeLockOptions {
	SCREEN_ON(PowerManager.SCREEN_BRIGHT_WAKE_LOCK);

	private final int mFlag;

	WakeLockOptions(final int pFlag) {
		this.mFlag = pFlag;
	}

	public int getFlag() {
		return this.mFlag;
	}
}
