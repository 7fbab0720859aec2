/*
 * Wraps the system vibrator in one shared instance that vibrates only while the ringer is not
 * silent and the user's preference allows it. init must be called before vibrate or getVibroOn,
 * because it supplies the context and services both read.
 */
package com.obbevel.common.vibro;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.obbevel.common.ICommonHandler;

/**
 *
 * Singleton realisation
 */
public class VibroManager {

    /**
     * Pulse length in milliseconds used by the no-argument vibrate.
     */
    private static final int VIBRO_COMMON_LENGTH = 40;

    private static final VibroManager INSTANCE = new VibroManager();
    AudioManager mgr;
    private ICommonHandler handler;
    private Vibrator vibro;

    private VibroManager() {

    }

    public static VibroManager getInstance() {
        return INSTANCE;
    }

    final public void vibrate() {
        vibrate(VIBRO_COMMON_LENGTH);
    }

    /**
     * Both conditions are rechecked on every call, so a ringer or preference change applies at
     * once.
     */
    final public void vibrate(int len) {
        if (getVibroOn()) {
            vibro.vibrate(len);
        }
    }

    /**
     * An unset "obbevel.game.canVibrate" preference counts as enabled.
     */
    public boolean getVibroOn() {
        // device should not be in silent mode. And user should want to vibrate
        return mgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT &&
                PreferenceManager.getDefaultSharedPreferences(handler.getContext()).
                        getBoolean("obbevel.game.canVibrate", true);
    }

    /**
     * Calling again replaces the handler and both services.
     */
    public void init(ICommonHandler handler) {
        this.handler = handler;
        mgr = (AudioManager) handler.getContext().getSystemService(Context.AUDIO_SERVICE);
        vibro = (Vibrator) handler.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

}
