/*
 * Removes the signed-in account's subscription to a channel with two calls. A subscriptions.list
 * filtered to that channel yields the subscription id, and subscriptions.delete removes it.
 * Success sends 1103 to the SubscriptionService handler with the channel id as obj; a missing
 * subscription and caught failures send 602. Both calls are in one try, so a 401 on either,
 * followed by a successful token refresh, repeats the lookup and the delete together, up to three
 * times.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;

import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;
import java.util.List;

/*
 * This class is used to unsubscribe an existing channel.
 *
 * 1. call YouTube resource to retrieve the subscription id.
 * 2. set the subscription id through the "Delete" request body.
 * 3. call the delete method.
 * */
class UnsubscribeChannelTask implements Runnable{

	final SubscriptionService downloader;
	private final String channelId;
	
	UnsubscribeChannelTask(SubscriptionService downloader, final String channelId){
		this.downloader = downloader;
		this.channelId = channelId;
	}
	
	@Override
	public void run() {
		// The loop stops once retryCount passes 3 or isRetry is false.
		int retryCount = 0;
		boolean isRetry = false;

		do{

			// 1. call YouTube resource to retrieve the subscription id.
			try{
	
				NetHttpTransport transport = new NetHttpTransport();
	            JacksonFactory jsonFactory = new JacksonFactory();
		        GoogleCredential credential = new GoogleCredential();
		        credential.setAccessToken(downloader.accessToken);
				SubscriptionService.youTubeClient = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(downloader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				
				// Only the id part is requested, because the subscription id is all the delete
				// needs.
				YouTube.Subscriptions.List mySubscribedChannels = SubscriptionService.youTubeClient.subscriptions().list("id");
				
				mySubscribedChannels.setMine(true);
				mySubscribedChannels.setKey(downloader.preferenceService.getString("youtube_apikey"));
				// mine and forChannelId limit the list to this account's subscription to the
				// channel, so the first item is the one to delete.
				mySubscribedChannels.setForChannelId(channelId);
				SubscriptionListResponse subscriptionResponse = mySubscribedChannels.execute();
				List<Subscription> subscriptionList = subscriptionResponse.getItems();
				// This message is obtained before the branch and filled in by whichever outcome
				// follows.
				Message message = downloader.handler.obtainMessage();
				if(subscriptionList != null && subscriptionList.size() != 0){

					Subscription subscription = subscriptionList.get(0);
					//2. set the subscription id through the "Delete" request body and 3. call the delete method.
		            YouTube.Subscriptions.Delete deleteRequest = SubscriptionService.youTubeClient.subscriptions().delete(subscription.getId());
		            deleteRequest.setKey(downloader.preferenceService.getString("youtube_apikey"));
		            deleteRequest.execute();

					message.what=1103;
					message.obj = channelId;
					downloader.handler.sendMessage(message);
					// return ends the run right after the success message, whatever isRetry holds.
					return;

				} else {

					// A channel the account does not subscribe to is reported like an error, with
					// 602, and is not retried.
					message.what = 602;
					downloader.handler.sendMessage(message);
					isRetry = false;
					
				}
	        		        
			}catch(IOException exception){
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
								// continue reaches the loop condition with isRetry true, so the
								// retry sends nothing. A fourth 401 sets retryCount to 4 and drops
								// to the 602 below.
								continue;
							}
						} else {
							isRetry = false;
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
