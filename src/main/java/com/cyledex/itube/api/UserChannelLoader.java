/*
 * Holds what a UserChannelTask needs to fetch the signed-in account's channel: the handler for
 * result messages, the OAuth and preference services looked up by key, and the access token.
 * loadUserChannel stores the token and runs the task on the ServiceLocator executor, so results
 * reach the handler asynchronously.
 */
package com.cyledex.itube.api;

import android.os.Handler;

import com.google.api.services.youtube.YouTube;

import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.service.OAuthService;

import java.util.concurrent.Executor;

/**
 * Loads the user's own YouTube channel by calling the YouTube Data API.
 * 
 */
public class UserChannelLoader {

	/**
	 * This is static, so each task run replaces the client for every instance.
	 */
	static YouTube youTubeClient;
	
	/**
	 * Receives the result messages.
	 */
	Handler handler;
	OAuthService oauthService;
	PreferenceService preferenceService;
	String accessToken;
	
	public UserChannelLoader(Handler handler) {
		this.handler = handler;
		oauthService = (OAuthService)ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
		preferenceService = (PreferenceService)ServiceLocator.getInstance().getService("PREFERENCE_SERVICE");
	}
	
	public static final int CHANNEL_SUCCESS_WHAT = 90;
	public static final int CHANNEL_ERROR_WHAT = 91;
	private static final int MAX_RETRIES = 3;
	public static final int UNAUTHORIZED_CODE = 401;

	public void loadUserChannel(String authToken){
		this.accessToken = authToken;
		Executor executor = ServiceLocator.getInstance().getExecutor();
		executor.execute(new UserChannelTask(this));
	}
	
}
