/*
 * Stand-in for the ad network SDK (com.adsdk.sdk), which no registry serves: the interstitial.
 * A request with an empty publisher id finds no ad; any other gets a plain placeholder ad, shown
 * as a dialog that reports its closing.
 */
package com.adsdk.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class AdManager {

	private static boolean debug;

	private final Context context;
	private final String publisherId;
	private final boolean testMode;
	private AdListener listener;
	private Ad ad;
	private Dialog dialog;

	public AdManager(Context context, String publisherId, boolean testMode) {
		this.context = context;
		this.publisherId = publisherId;
		this.testMode = testMode;
	}

	/** With debug on, each event is logged. */
	public static void setDebug(boolean debug) {
		AdManager.debug = debug;
	}

	static void log(String event) {
		if (debug) {
			Log.d("AdSdk", event);
		}
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		if (TextUtils.isEmpty(publisherId)) {
			log("no ad found");
			listener.noAdFound();
			return;
		}
		ad = new Ad(testMode);
		log("ad loaded");
		listener.adLoadSucceeded(ad);
	}

	public boolean isAdLoaded() {
		return ad != null;
	}

	public void showAd() {
		if (ad == null) {
			return;
		}
		final Ad shown = ad;
		dialog = new AlertDialog.Builder(context).setMessage(shown.getText())
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnDismissListener(d -> {
			log("ad closed");
			listener.adClosed(shown, true);
		});
		dialog.show();
		log("ad shown");
		listener.adShown(shown, true);
	}

	public void release() {
		if (dialog != null && dialog.isShowing()) {
			dialog.setOnDismissListener(null);
			dialog.dismiss();
		}
		ad = null;
	}
}
