/*
 * Shows the wallpaper's settings list and wires its rate item to the rate dialog; each creation of
 * the screen also counts as one launch for the rater.
 */
package com.brivetro.screenspeaker;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen; it keeps its preferences in the file the engine reads.
 */
public class ScreenSpeakerSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name is set before the list is added, so every preference reads and writes the file
		// the engine reads rather than the default one.
		getPreferenceManager().setSharedPreferencesName(ScreenSpeaker.PREFERENCES);
		addPreferencesFromResource(R.xml.settings);

		findPreference(ScreenSpeaker.PREF_RATEIT).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						ScreenSpeakerRater.showRateDialog(ScreenSpeakerSettings.this, null);
						return true;
					}
				});

		ScreenSpeakerRater.appLaunched(this);
	}
}
