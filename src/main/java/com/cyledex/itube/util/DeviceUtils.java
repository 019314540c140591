package com.cyledex.itube.util;

import android.content.Context;

public class DeviceUtils {

	/** "phone" below a smallest width of 600dp, else "tablet". */
	public static String getDeviceType(Context context) {
		// Exactly 600dp counts as a tablet.
		return context.getResources().getConfiguration().smallestScreenWidthDp < 600 ? "phone" : "tablet";
	}
}
