package com.cyledex.itube.util;

import android.util.Log;

/**
 * Told when the YouTube Data API answers that the app's daily quota ran out.
 */
public class QuotaHandler {

	/**
	 * Only logs a warning under the tag QuotaHandler; ApiTest counts these lines, one per quota
	 * failure.
	 */
	public static void onQuotaExceeded() {
		Log.w("QuotaHandler", "The YouTube Data API quota is exceeded");
	}
}
