/*
 * Fetches the signed-in account's channel with one channels.list call and posts the first Channel
 * to the UserChannelLoader handler with CHANNEL_SUCCESS_WHAT. No channel, a failed refresh and
 * most errors send CHANNEL_ERROR_WHAT, but a quota 403 sends 101 instead. A 401 followed by a
 * successful refresh reruns the call up to three times. Each attempt builds a new client from
 * downloader.accessToken into the static UserChannelLoader.youTubeClient.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;

import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;

class UserChannelTask implements Runnable {

	final UserChannelLoader downloader;
	
	UserChannelTask(UserChannelLoader channelLoader) {
		this.downloader = channelLoader;
	}

	@Override
	public void run() {
		
		// retryCount counts refreshed 401s, and isRetry feeds the loop condition.
		int retryCount = 0;
		boolean isRetry = false;

		do{
			try {
				
				NetHttpTransport transport = new NetHttpTransport();
				JacksonFactory jsonFactory = new JacksonFactory();
		        GoogleCredential credential = new GoogleCredential();
		        credential.setAccessToken(downloader.accessToken);
		        UserChannelLoader.youTubeClient = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(downloader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				// The status, snippet and statistics parts arrive together in the one Channel
				// object that is passed on.
				YouTube.Channels.List channelRequest = UserChannelLoader.youTubeClient.channels().list("status,snippet,statistics");
				channelRequest.setKey(downloader.preferenceService.getString("youtube_apikey"));
				channelRequest.setMine(true);
				
				ChannelListResponse channelListResponse = channelRequest.execute();
				// Only the first channel in the list is used. An account without a channel gets
				// CHANNEL_ERROR_WHAT.
				if(channelListResponse.getItems() == null || channelListResponse.getItems().isEmpty()){
					// sendEmptyMessage carries no obj, so the handler gets only the what code
					// here.
					downloader.handler.sendEmptyMessage(UserChannelLoader.CHANNEL_ERROR_WHAT);
					return;
				}
				Channel channel = channelListResponse.getItems().get(0);
				Message message = downloader.handler.obtainMessage();
				message.what = UserChannelLoader.CHANNEL_SUCCESS_WHAT;
				message.obj = channel;
				downloader.handler.sendMessage(message);
				isRetry = false;
				
			} catch (IOException exception) {
				exception.printStackTrace();
				isRetry = false;
				
				if(exception instanceof GoogleJsonResponseException){
					
					GoogleJsonResponseException googleJsonException = (GoogleJsonResponseException) exception;
					int errorCode = googleJsonException.getStatusCode();
					Log.e("IOException", "getUserChannelInfo errorCode--->"+errorCode);
					if(errorCode == UserChannelLoader.UNAUTHORIZED_CODE){
						
						// Refresh the AccessToken and try again
						downloader.accessToken = downloader.oauthService.refreshAccessToken();
						if(downloader.accessToken != null){
							isRetry = true;
							// Example: four 401s in a row with good refreshes give retryCount 1, 2
							// and 3, each of which continues, and then 4. That one misses
							// continue, sends CHANNEL_ERROR_WHAT and ends the loop.
							retryCount ++;
							if(retryCount <= 3){
								continue;
							}
						} else {
							isRetry = false;
						}
					} else {
						isRetry = false;
					}
					
					// A quota failure calls QuotaHandler and returns with what 101 rather than
					// CHANNEL_ERROR_WHAT.
					if(errorCode == 403 && googleJsonException.getDetails() != null && googleJsonException.getDetails().getErrors().get(0).getReason().equals("quotaExceeded")){
						QuotaHandler.onQuotaExceeded();
						Message message = downloader.handler.obtainMessage();
						message.what = 101;
						downloader.handler.sendMessage(message);
						return;
					}
				}
				// This is reached for I/O errors that are not JSON errors, for other status codes,
				// for a failed refresh and for a fourth 401.
				Message message = downloader.handler.obtainMessage();
				message.what = UserChannelLoader.CHANNEL_ERROR_WHAT;
				downloader.handler.sendMessage(message);
			}
			
		}while (isRetry && retryCount <= 3);
		
	}
}
