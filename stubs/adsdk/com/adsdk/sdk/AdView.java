/*
 * Stand-in for the ad network SDK (com.adsdk.sdk), which no registry serves: the banner view.
 * An empty publisher id finds no ad; any other gets a plain placeholder text banner, which reports
 * a tap as a click.
 */
package com.adsdk.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

public class AdView extends TextView {

	private final String publisherId;
	private final boolean testMode;
	private AdListener listener;

	public AdView(Context context, String publisherId, boolean testMode) {
		super(context);
		this.publisherId = publisherId;
		this.testMode = testMode;
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setOnClickListener(v -> {
			if (listener != null) {
				AdManager.log("ad clicked");
				listener.adClicked();
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadNextAd() {
		if (TextUtils.isEmpty(publisherId)) {
			AdManager.log("no ad found");
			listener.noAdFound();
			return;
		}
		Ad ad = new Ad(testMode);
		setText(ad.getText());
		AdManager.log("ad loaded");
		listener.adLoadSucceeded(ad);
	}

	public void release() {
		listener = null;
		setText(null);
	}
}
