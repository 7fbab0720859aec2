// Stand-in for the AndEngine game engine: the settings an engine is made with.
package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {

	public enum ScreenOrientation {
		LANDSCAPE, PORTRAIT
	}

	private final boolean mFullscreen;
	private final ScreenOrientation mScreenOrientation;
	private final TouchOptions mTouchOptions = new TouchOptions();
	private boolean mNeedsSound;

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation,
			final RatioResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		this.mFullscreen = pFullscreen;
		// The resolution policy and camera are dropped here; AndEngine's EngineOptions keeps them
		// for getResolutionPolicy and getCamera.
		this.mScreenOrientation = pScreenOrientation;
	}

	public EngineOptions setNeedsSound(final boolean pNeedsSound) {
		this.mNeedsSound = pNeedsSound;
		return this;
	}

	public TouchOptions getTouchOptions() {
		return this.mTouchOptions;
	}

	public boolean isFullscreen() {
		return this.mFullscreen;
	}

	public boolean needsSound() {
		return this.mNeedsSound;
	}

	/**
	 * Music has no setter here, so it is never needed.
	 */
	public boolean needsMusic() {
		return false;
	}

	public ScreenOrientation getScreenOrientation() {
		return this.mScreenOrientation;
	}

	public WakeLockOptions getWakeLockOptions() {
		return WakeLockOptions.SCREEN_ON;
	}
}
