// Stand-in for the AndEngine game engine: the engine and its update loop. The loop runs as a
// repeating step on the main looper while the engine is started; nothing is rendered.
package org.anddev.andengine.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.sensor.location.ILocationListener;
import org.anddev.andengine.sensor.location.LocationSensorOptions;

public class Engine {

	/**
	 * About 60 steps a second, each advancing the game by the time between two steps.
	 */
	private static final long STEP_MILLIS = 16;
	private static final float STEP_SECONDS = STEP_MILLIS / 1000f;

	private final EngineOptions mEngineOptions;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();

	/**
	 * Steps run on the main thread in this stub, not on a separate update thread as in AndEngine.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();

	private Scene mScene;
	private boolean mRunning;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (Engine.this.mRunning) {
				Engine.this.mHandler.postDelayed(this, STEP_MILLIS);
				// Always advances by the fixed step, however late it runs; AndEngine's Engine
				// measures the real time since the last tick.
				Engine.this.onUpdate(STEP_SECONDS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
	}

	public EngineOptions getEngineOptions() {
		return this.mEngineOptions;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public SoundManager getSoundManager() {
		return this.mSoundManager;
	}

	public void onLoadComplete(final Scene pScene) {
		this.mScene = pScene;
	}

	public void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mHandler.postDelayed(this.mStep, STEP_MILLIS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mStep);
	}

	/**
	 * Textures are not uploaded to a GPU here, so there is nothing to reload on resume.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void interruptUpdateThread() {
		this.stop();
	}

	/**
	 * The runnable runs at the start of the next step, before the scene is updated.
	 */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (this.mUpdateThreadRunnables) {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	private void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables;
		synchronized (this.mUpdateThreadRunnables) {
			runnables = this.mUpdateThreadRunnables.toArray(new Runnable[0]);
			this.mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		if (this.mScene != null) {
			this.mScene.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * This stand-in has no vibration or location sensors of its own: the game vibrates through
	 * Android's Vibrator itself.
	 */
	public void enableVibrator(final Context pContext) {
	}

	/**
	 * Does nothing in this stub, so the listener is never called; AndEngine's Engine registers it
	 * with Android's LocationManager.
	 */
	public void enableLocationSensor(final Context pContext, final ILocationListener pLocationListener,
			final LocationSensorOptions pLocationSensorOptions) {
	}

	public void disableLocationSensor(final Context pContext) {
	}
}
