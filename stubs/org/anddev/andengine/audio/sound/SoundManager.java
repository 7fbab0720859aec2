// Stand-in for the AndEngine game engine: holds the Android SoundPool that the game's sounds play
// through.
package org.anddev.andengine.audio.sound;

import android.media.SoundPool;

public class SoundManager {

	private static final int MAX_SIMULTANEOUS_STREAMS = 5;

	private final SoundPool mSoundPool = new SoundPool.Builder()
			.setMaxStreams(MAX_SIMULTANEOUS_STREAMS).build();

	SoundPool getSoundPool() {
		return this.mSoundPool;
	}
}
