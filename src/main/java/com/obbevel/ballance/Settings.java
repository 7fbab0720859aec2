/*
 * The whole screen comes from the settings_view XML resource, so options are added or changed
 * there rather than in this class.
 */
package com.obbevel.ballance;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sound and vibration settings, kept in the default shared preferences that the game reads.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_view);
	}
}
