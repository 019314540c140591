/*
 * Stand-in for the ad network SDK (com.adsdk.sdk), which no registry serves: the events that it
 * reports.
 */
package com.adsdk.sdk;

public interface AdListener {

	void adClicked();

	void adClosed(Ad ad, boolean completed);

	void adLoadSucceeded(Ad ad);

	void adShown(Ad ad, boolean succeeded);

	void noAdFound();
}
