package com.cyledex.itube.constants;

public class ItubeStringHolder {

	/**
	 * Static, so one label is shared by every screen in the process.
	 */
	public static class ChannelLabels {
		/** The label of the channel screen on show; cleared when the detail screen closes. */
		public static String currentLabel = "";
	}
}
