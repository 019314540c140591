/*
 * Runs on the ServiceLocator executor for a RatingLoader, in one of two modes: a non-null rating
 * is sent as the user's rating, and a null one reads the user's current rating. Each attempt
 * builds a new YouTube client from the loader's current access token. A 401 reply refreshes the
 * token through the OAuth service and tries again, and the refreshed token is kept on the loader
 * for later calls. The result goes to the loader's handler as a message.
 */
package com.cyledex.itube.api;

import android.os.Message;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;

/**
 * Sets the user's rating of a video, or with a null rating reads it. A 401 refreshes the token
 * and retries up to 3 times.
 */
class RatingTask implements Runnable {

	final RatingLoader loader;
	private final String videoId;
	private final String rating;

	RatingTask(RatingLoader loader, String videoId, String rating) {
		this.loader = loader;
		this.videoId = videoId;
		this.rating = rating;
	}

	@Override
	public void run() {
		// Counts retries, not attempts: 3 retries means at most 4 requests.
		int retryCount = 0;
		while (true) {
			try {
				// Rebuilt on each pass so that a retry uses the token refreshed in the catch
				// block.
				GoogleCredential credential = new GoogleCredential();
				credential.setAccessToken(loader.accessToken);
				YouTube youTube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), credential)
						.setRootUrl(loader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				Message message = loader.handler.obtainMessage();
				if (rating == null) {
					YouTube.Videos.GetRating request = youTube.videos().getRating(videoId);
					request.setKey(loader.preferenceService.getString("youtube_apikey"));
					message.what = RatingLoader.RATING_LOADED_WHAT;
					// Reads only the first item of the reply; a reply with no items throws an
					// IndexOutOfBoundsException, which the catch does not handle.
					message.obj = request.execute().getItems().get(0).getRating();
				} else {
					YouTube.Videos.Rate request = youTube.videos().rate(videoId, rating);
					request.setKey(loader.preferenceService.getString("youtube_apikey"));
					request.execute();
					message.what = RatingLoader.RATE_SUCCESS_WHAT;
					message.obj = rating;
				}
				loader.handler.sendMessage(message);
				return;
			} catch (IOException exception) {
				exception.printStackTrace();
				if (exception instanceof GoogleJsonResponseException
						&& ((GoogleJsonResponseException) exception).getStatusCode() == 401 && retryCount < 3) {
					loader.accessToken = loader.oauthService.refreshAccessToken();
					// A null refresh leaves loader.accessToken null and falls through to the
					// failure path.
					if (loader.accessToken != null) {
						retryCount++;
						continue;
					}
				}
				// A failed read sends no message, so the caller just never gets
				// RATING_LOADED_WHAT.
				if (rating != null) {
					loader.handler.sendEmptyMessage(RatingLoader.RATE_ERROR_WHAT);
				}
				return;
			}
		}
	}
}
