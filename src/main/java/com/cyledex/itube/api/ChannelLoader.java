package com.cyledex.itube.api;

import android.os.Handler;

import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;

/**
 * Loads a channel's snippet and statistics by its id; the result is message 100 with the Channel,
 * or 101 on failure.
 */
public class ChannelLoader {

	/**
	 * Success code. msg.obj is the Channel, or null when the id matched none.
	 */
	public static final int CHANNEL_LOADED_WHAT = 100;

	Handler handler;
	PreferenceService preferenceService;

	public ChannelLoader(Handler handler) {
		this.handler = handler;
		// PREFERENCE_SERVICE must be registered before a loader is built.
		preferenceService = (PreferenceService)ServiceLocator.getInstance().getService("PREFERENCE_SERVICE");
	}

	public void loadChannel(String channelId) {
		// Queued on the shared single worker, behind any other pending network task.
		ServiceLocator.getInstance().getExecutor().execute(new ChannelTask(this, channelId));
	}
}
