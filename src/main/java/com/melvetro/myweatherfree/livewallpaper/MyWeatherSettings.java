package com.melvetro.myweatherfree.livewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.melvetro.myweatherfree.R;

/**
 * Settings screen that the wallpaper host opens; it stores into the preferences the engine reads.
 */
public class MyWeatherSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run before addPreferencesFromResource, or the preferences bind to the default file
		// instead of the named one the engine reads.
		getPreferenceManager().setSharedPreferencesName(AnimationWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.myweather_settings);
	}
}
