/*
 * Each showAd call releases any earlier AdManager and builds a fresh one from the ad_publisher_id
 * setting. The network's answers arrive through the AdListener methods, which pass them on to the
 * callback only when one is set; a successful load shows the ad at once.
 */
package com.cyledex.itube.service;

import android.content.Context;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.cyledex.core.preference.PreferenceService;

/**
 * Loads an interstitial from the ad network for the publisher id in the settings and shows it,
 * telling the callback each event.
 */
public class InterstitialAdService implements AdListener {

	public interface InterstitialAdCallback {
		void onAdClosed();

		void onLoadResult(boolean load);

		void onAdShown();
	}

	private final Context context;
	private final PreferenceService preferences;
	private InterstitialAdCallback callback;
	private AdManager adManager;

	public InterstitialAdService(Context context, PreferenceService preferences) {
		this.context = context;
		this.preferences = preferences;
	}

	public void setCallback(InterstitialAdCallback callback) {
		this.callback = callback;
	}

	public void showAd() {
		if (adManager != null) {
			// Released before it is replaced, so at most one manager is held.
			adManager.release();
		}
		adManager = new AdManager(context, preferences.getString("ad_publisher_id"), false);
		adManager.setListener(this);
		adManager.requestAd();
	}

	@Override
	public void adLoadSucceeded(Ad ad) {
		if (callback != null) {
			callback.onLoadResult(true);
		}
		// Shows the ad straight after the load is reported, whether or not a callback is set.
		adManager.showAd();
	}

	@Override
	public void noAdFound() {
		if (callback != null) {
			callback.onLoadResult(false);
		}
	}

	@Override
	public void adShown(Ad ad, boolean succeeded) {
		if (callback != null) {
			callback.onAdShown();
		}
	}

	@Override
	public void adClosed(Ad ad, boolean completed) {
		if (callback != null) {
			callback.onAdClosed();
		}
	}

	@Override
	public void adClicked() {
	}
}
