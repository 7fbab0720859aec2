// Stand-in for the AndEngine game engine: loads sounds from the assets into the SoundPool.
package org.anddev.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class SoundFactory {

	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		// Any base path is taken as given here, unlike AndEngine's SoundFactory, which throws
		// IllegalArgumentException unless the path ends with '/'.
		sAssetBasePath = pAssetBasePath;
	}

	/**
	 * A missing asset throws IOException.
	 */
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext,
			final String pAssetPath) throws IOException {
		try (AssetFileDescriptor fd = pContext.getAssets().openFd(sAssetBasePath + pAssetPath)) {
			return new Sound(pSoundManager, pSoundManager.getSoundPool().load(fd, 1));
		}
	}
}
