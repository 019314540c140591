/*
 * Removes one subscription by its id with a subscriptions.delete call. It then tells the
 * SubscriptionService handler the result: what 1103 with no obj on success, or 602 when the call
 * fails with an I/O error. The call runs inside a do-while loop that repeats only after an HTTP
 * 401 followed by a successful token refresh, at most three times. Each attempt rebuilds the
 * static SubscriptionService.youTubeClient from downloader.accessToken, so the next pass uses the
 * refreshed token.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;

import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;

/**
 * Deletes a subscription by its id through the YouTube Data API.
 * 
 */
class DeleteSubscriptionTask implements Runnable {

	final SubscriptionService downloader;
	private final String subscriptionId;
	
	DeleteSubscriptionTask(SubscriptionService downloader, String subscriptionId) {
		this.downloader = downloader;
		this.subscriptionId = subscriptionId;
	}
	
	@Override
	public void run() {
		
		// retryCount grows by one for each refreshed 401. Once it reaches 4, the loop stops and
		// the failure is reported.
		int retryCount = 0;
		boolean isRetry = false;

		do{
			
			try {

				NetHttpTransport transport = new NetHttpTransport();
				JacksonFactory jsonFactory = new JacksonFactory();
		        GoogleCredential credential = new GoogleCredential();
		        credential.setAccessToken(downloader.accessToken);
		        SubscriptionService.youTubeClient = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(downloader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				YouTube.Subscriptions.Delete deleteSubscriptionRequest = SubscriptionService.youTubeClient.subscriptions().delete(subscriptionId);
				deleteSubscriptionRequest.setKey(downloader.preferenceService.getString("youtube_apikey"));
				// Nothing is read from the response. Failure shows only as an exception from
				// execute().
				deleteSubscriptionRequest.execute();
				
				Message message = downloader.handler.obtainMessage();
				message.what = 1103;
				downloader.handler.sendMessage(message);
				isRetry = false;
				
			} catch(IOException exception) {
				
				exception.printStackTrace();
				isRetry = false;
				
				if(exception instanceof GoogleJsonResponseException){
					
					GoogleJsonResponseException googleJsonException = (GoogleJsonResponseException) exception;
					int errorCode = googleJsonException.getStatusCode();
					Log.e("MyTube", "Marlow errorCode--->"+errorCode);
					if(errorCode == 401){
						downloader.accessToken = downloader.oauthService.refreshAccessToken();
						if(downloader.accessToken != null){
							isRetry = true;
							retryCount ++;
							// Retry with the refreshed token without reporting an error
							if(retryCount <= 3){
								// In a do-while, continue jumps to the loop condition, which holds
								// while isRetry is true and retryCount is 3 or less, so a retried
								// 401 sends no 602.
								continue;
							}
						} else {
							isRetry = false;
						}
					} else {
						isRetry = false;
					}
					
					// A 403 whose first error reason is quotaExceeded also notifies QuotaHandler,
					// then returns before the general 602 below.
					if(errorCode == 403 && googleJsonException.getDetails() != null && googleJsonException.getDetails().getErrors().get(0).getReason().equals("quotaExceeded")){
						QuotaHandler.onQuotaExceeded();
						Message message = downloader.handler.obtainMessage();
						message.what = 602;
						downloader.handler.sendMessage(message);
						return;
					}
					
				}
				
				// This is reached for I/O errors that are not JSON errors, for other status codes,
				// for a failed refresh and for a fourth 401.
				Message message = downloader.handler.obtainMessage();
				message.what = 602;
				downloader.handler.sendMessage(message);
			}
		
		}while(isRetry && retryCount <= 3);
	
	}

}
