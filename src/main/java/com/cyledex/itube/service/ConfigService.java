package com.cyledex.itube.service;

import com.cyledex.core.preference.PreferenceService;

/**
 * The app's remote-configurable values, read from the settings.
 */
public class ConfigService {

	private final PreferenceService preferences;

	public ConfigService(PreferenceService preferences) {
		this.preferences = preferences;
	}

	public Config getConfig() {
		// Read fresh on each call; a non-numeric setting makes parseInt throw
		// NumberFormatException.
		return new Config(Integer.parseInt(preferences.getString("interstitial_interval")));
	}

	public static class Config {
		private final int interstitialInterval;

		Config(int interstitialInterval) {
			this.interstitialInterval = interstitialInterval;
		}

		/** Every how many detail screens an interstitial is shown; 0 shows none. */
		public int getInterstitialInterval() {
			return interstitialInterval;
		}
	}
}
