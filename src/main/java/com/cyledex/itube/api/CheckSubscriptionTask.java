/*
 * Asks the YouTube Data API whether the signed-in account subscribes to one channel, then posts
 * the answer to the SubscriptionService handler as what 1105 with a Boolean obj. run() wraps one
 * subscriptions.list call in a do-while loop. The loop repeats only after an HTTP 401 whose token
 * refresh succeeds, so there are at most four attempts. Each attempt builds a new client from the
 * service's access token and stores it in the static SubscriptionService.youTubeClient, which the
 * other subscription tasks also write. Other I/O failures end in a what 602 message.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SubscriptionListResponse;

import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;

class CheckSubscriptionTask implements Runnable{

	final SubscriptionService downloader;
	private final String channelId;
	
	CheckSubscriptionTask(SubscriptionService downloader, final String channelId){
		this.downloader = downloader;
		this.channelId = channelId;
	}

	@Override
	public void run() {

		// retryCount counts retries made with a refreshed token, and isRetry tells the loop
		// condition whether the last attempt asked for another.
		int retryCount = 0;
		boolean isRetry = false;

		do{

			try{
				
				NetHttpTransport transport = new NetHttpTransport();
				JacksonFactory jsonFactory = new JacksonFactory();
				GoogleCredential credential = new GoogleCredential();
				// downloader.accessToken is read again on each pass, so the retry uses the token
				// that the 401 refresh stored there.
				credential.setAccessToken(downloader.accessToken);
				SubscriptionService.youTubeClient = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(downloader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				YouTube.Subscriptions.List checkSubscribeRequest = SubscriptionService.youTubeClient.subscriptions().list("snippet");
				checkSubscribeRequest.setMine(true);
				// mine and forChannelId together narrow the list to this account's subscription to
				// the one channel, if it has one.
				checkSubscribeRequest.setForChannelId(channelId);
				checkSubscribeRequest.setMaxResults(YouTubeParams.MAX_RESULTS);
				checkSubscribeRequest.setKey(downloader.preferenceService.getString("youtube_apikey"));
				SubscriptionListResponse returnedSubscriptionResponse = checkSubscribeRequest.execute();
				Message message = downloader.handler.obtainMessage();
				message.what=1105;
				// An empty item list means the account is not subscribed (obj false), and any item
				// means it is (obj true).
				if(returnedSubscriptionResponse.getItems().size() == 0){
					message.obj = false;
				} else {
					message.obj = true;
				}
				downloader.handler.sendMessage(message);
				isRetry = false;
			}catch(IOException exception){
				exception.printStackTrace();
				isRetry = false;
				if(exception instanceof GoogleJsonResponseException){

					GoogleJsonResponseException googleJsonException = (GoogleJsonResponseException) exception;
					int errorCode = googleJsonException.getStatusCode();
					Log.e("MyTube", "Marlow errorCode--->" + errorCode);
					if(errorCode == 401){
						downloader.accessToken = downloader.oauthService.refreshAccessToken();
						if(downloader.accessToken != null){
							isRetry = true;
							// Example: four 401s in a row, each with a good refresh, take
							// retryCount to 1, 2, 3 and then 4. The fourth skips continue and
							// falls to the 602 message below, and then the loop condition ends the
							// run.
							retryCount ++;
							// Retry with the refreshed token without reporting an error
							if(retryCount <= 3){
								continue;
							}
						} else {
							isRetry = false;
						}
					} else {
						isRetry = false;
					}
					
					// Only the first error's reason is checked. A quota failure notifies
					// QuotaHandler, sends 602 and returns, so the general 602 below is not sent as
					// well.
					if(errorCode == 403 && googleJsonException.getDetails() != null && googleJsonException.getDetails().getErrors().get(0).getReason().equals("quotaExceeded")){
						QuotaHandler.onQuotaExceeded();
						Message message = downloader.handler.obtainMessage();
						message.what = 602;
						downloader.handler.sendMessage(message);
						return;
					}
				}
				
				Message message = downloader.handler.obtainMessage();
				message.what = 602;
				downloader.handler.sendMessage(message);
			}

		}while(isRetry && retryCount <= 3);

	}
	
}
