package com.cyledex.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android2014.tubeclientpro.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings: defaults from res/raw/settings.properties, overridden by a value of the same
 * key in the app's SharedPreferences.
 */
public class PreferenceService {

	private final SharedPreferences preferences;
	private final Properties defaults = new Properties();

	public PreferenceService(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults are read once, at construction. A read error becomes an unchecked exception.
		try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
			defaults.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("settings are unreadable", e);
		}
	}

	public String getString(String key) {
		// A stored preference wins over the default from settings.properties. With neither present
		// the result is null.
		return preferences.getString(key, defaults.getProperty(key));
	}
}
