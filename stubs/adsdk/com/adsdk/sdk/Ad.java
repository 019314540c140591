/*
 * Stand-in for the ad network SDK (com.adsdk.sdk), which no registry serves: only the members that
 * AdMobAdapter and InterstitialAdService call. It serves a plain placeholder ad.
 */
package com.adsdk.sdk;

/** One placeholder ad. */
public class Ad {

	private final boolean test;

	Ad(boolean test) {
		this.test = test;
	}

	/** The text that the placeholder shows. */
	public String getText() {
		return test ? "Test ad" : "Ad";
	}
}
