package com.cyledex.itube.api;

import android.os.Handler;

import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.service.OAuthService;

/**
 * Rates a video for the signed-in user (500 with the rating, 501 on failure) and reads the user's
 * rating of it (510 with the rating: "like", "dislike" or "none").
 */
public class RatingLoader {

	/**
	 * 500 carries the rating that was set. 501 carries no obj.
	 */
	public static final int RATE_SUCCESS_WHAT = 500;
	public static final int RATE_ERROR_WHAT = 501;
	public static final int RATING_LOADED_WHAT = 510;

	Handler handler;
	OAuthService oauthService;
	PreferenceService preferenceService;
	/**
	 * Each call overwrites this. RatingTask reads it when it runs, so a queued task uses the
	 * latest token.
	 */
	String accessToken;

	public RatingLoader(Handler handler) {
		this.handler = handler;
		oauthService = (OAuthService)ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
		preferenceService = (PreferenceService)ServiceLocator.getInstance().getService("PREFERENCE_SERVICE");
	}

	public void setRating(String videoId, String rating, String token) {
		this.accessToken = token;
		ServiceLocator.getInstance().getExecutor().execute(new RatingTask(this, videoId, rating));
	}

	public void loadRating(String videoId, String token) {
		this.accessToken = token;
		// A null rating tells RatingTask to read the rating instead of setting it.
		ServiceLocator.getInstance().getExecutor().execute(new RatingTask(this, videoId, null));
	}
}
