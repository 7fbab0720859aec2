/*
 * Fetches one SharedPreferences instance at construction; getters return the given default when
 * the key is absent, and each update writes one key and commits it.
 */
package com.obbevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the application's default shared preferences, the store the settings screen
 * uses.
 */
public class PreferenceUtil {

	private SharedPreferences prefs;

	public PreferenceUtil(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getStringPreference(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int getIntPreference(String key, int defValue) {
		// Reading a key stored with a different type, such as a string, throws ClassCastException.
		return prefs.getInt(key, defValue);
	}

	public boolean getBooleanPreference(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void updatePreference(String key, String value) {
		// commit writes before returning, so an update on the UI thread waits for storage.
		prefs.edit().putString(key, value).commit();
	}

	public void updatePreference(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void updatePreference(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
