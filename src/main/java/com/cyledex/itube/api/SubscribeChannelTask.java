/*
 * Subscribes the signed-in account to a channel by inserting a Subscription whose snippet names
 * that channel. It reports to the SubscriptionService handler: 1101 with the channel id as obj on
 * success, 603 when the API reports a duplicate subscription, and 602 for the other outcomes. The
 * insert runs in a do-while loop that repeats only after a 401 followed by a successful token
 * refresh, at most three times. Each attempt builds a new client from downloader.accessToken into
 * the static SubscriptionService.youTubeClient.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionSnippet;

import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;

class SubscribeChannelTask implements Runnable{

	final SubscriptionService downloader;
	private final String channelId;

	SubscribeChannelTask(SubscriptionService downloader, final String channelId){
		this.downloader = downloader;
		this.channelId = channelId;
	}
	
	@Override
	public void run() {

		// retryCount counts refreshed 401s, and isRetry feeds the loop condition.
		int retryCount = 0;
		boolean isRetry = false;

		do{

			try{
				NetHttpTransport transport = new NetHttpTransport();
	            JacksonFactory jsonFactory = new JacksonFactory();
				GoogleCredential credential = new GoogleCredential();
				credential.setAccessToken(downloader.accessToken);
				SubscriptionService.youTubeClient = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(downloader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				ResourceId resourceId = new ResourceId();
				resourceId.setChannelId(channelId);
				// The resource id names the target by channel id and by the kind youtube#channel.
				// Only the snippet part is sent.
				resourceId.setKind("youtube#channel");
				SubscriptionSnippet subscriptionSnippet = new SubscriptionSnippet();
				subscriptionSnippet.setResourceId(resourceId);
				Subscription subscription = new Subscription();
				subscription.setSnippet(subscriptionSnippet);
				YouTube.Subscriptions.Insert subscribe = SubscriptionService.youTubeClient.subscriptions().insert("snippet", subscription);
				subscribe.setKey(downloader.preferenceService.getString("youtube_apikey"));
				Subscription returnedSubscription = subscribe.execute();
				// A null return is treated as failure: it gets 602 and is not retried.
				if(returnedSubscription != null){
					Message message = downloader.handler.obtainMessage();
					message.what=1101;
					message.obj = channelId;
					downloader.handler.sendMessage(message);
				} else {
					Message message = downloader.handler.obtainMessage();
					message.what = 602;
					downloader.handler.sendMessage(message);
				}
				isRetry = false;

			}catch(IOException exception){
				exception.printStackTrace();

				isRetry = false;

				if(exception instanceof GoogleJsonResponseException){

					GoogleJsonResponseException googleJsonException = (GoogleJsonResponseException) exception;
					// The details may be null, so the 400 branch checks them before reading the
					// first error reason.
					GoogleJsonError googleJsonErrorDetail = googleJsonException.getDetails();
					int errorCode = googleJsonException.getStatusCode();
					Log.e("MyTube", "Marlow errorCode--->"+errorCode);
					if(errorCode == 401){
						downloader.accessToken = downloader.oauthService.refreshAccessToken();
						if(downloader.accessToken != null){
							isRetry = true;
							// Example: the first three refreshed 401s take retryCount to 1, 2 and
							// 3, and each continues to the loop condition. The fourth makes it 4,
							// misses continue, falls to the 602 below, and the loop stops.
							retryCount ++;
							// Retry with the refreshed token without reporting an error
							if(retryCount <= 3){
								continue;
							}
						} else {
							isRetry = false;
						}
					} else if(errorCode == 400 && googleJsonErrorDetail != null) {
						String errorReason = googleJsonErrorDetail.getErrors().get(0).getReason();
						if("subscriptionDuplicate".equals(errorReason)){
							Log.e("MyTube", "Marlow error"+googleJsonErrorDetail.getErrors());
							Message message = downloader.handler.obtainMessage();
							message.what = 603;
							downloader.handler.sendMessage(message);
							return;
						}
					} else if (errorCode == 403 && googleJsonException.getDetails() != null && googleJsonException.getDetails().getErrors().get(0).getReason().equals("quotaExceeded")){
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
