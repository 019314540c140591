package com.cyledex.itube.api;

import android.os.Handler;

import com.google.api.services.youtube.YouTube;

import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.service.OAuthService;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a playlist's videos page by page (see PlaylistVideosTask for the message codes).
 */
public class PlaylistVideoLoader {

	Handler handler;
	OAuthService oauthService;
	PreferenceService preferenceService;
	YouTube youTubeClient;
	/**
	 * Kept on the loader, so it carries over between loads on the same instance.
	 */
	String nextPageToken;
	String accessToken;
	/** Playlist-item id by video id, over all pages loaded. */
	final Map<String, String> videoIdToItemId = new HashMap<String, String>();

	public PlaylistVideoLoader(Handler handler) {
		this.handler = handler;
		// Both services must be registered before a loader is built.
		oauthService = (OAuthService)ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
		preferenceService = (PreferenceService)ServiceLocator.getInstance().getService("PREFERENCE_SERVICE");
	}

	public void load(String playlistId) {
		// All loads share the single worker, so two loads on one loader run one after the other.
		ServiceLocator.getInstance().getExecutor().execute(new PlaylistVideosTask(this, playlistId));
	}
}
