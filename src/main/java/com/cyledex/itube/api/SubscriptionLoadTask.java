/*
 * Loads one page of the signed-in account's subscriptions and, for each one, counts the channel's
 * activities since a time supplied by the SubscriptionService. The page is sorted with the
 * service's comparator and sent to its handler as a List of Subscription with what 102. An empty
 * page sends 200, and failures send 101. The service's nextPageToken carries the position between
 * runs, so successive runs walk through the subscriptions. A 401 followed by a successful token
 * refresh repeats the whole page, activity calls included, up to three times.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ActivityListResponse;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;

import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Download actual Subscription data from YouTube by calling the YouTube Data API.
 * 
 */
class SubscriptionLoadTask implements Runnable {

	final SubscriptionService downloader;
	
	SubscriptionLoadTask(SubscriptionService downloader) {
		this.downloader = downloader;
	}
	
	@Override
	public void run() {
		
		// retryCount counts refreshed 401s, and isRetry is read by the loop condition.
		int retryCount = 0;
		boolean isRetry = false;

		do{
			
			try {

				NetHttpTransport transport = new NetHttpTransport();
				JacksonFactory jsonFactory = new JacksonFactory();
		        GoogleCredential credential = new GoogleCredential();
		        
		        // downloader.accessToken is read on each pass, so a token stored by a 401 refresh
		        // is used on the retry.
		        credential.setAccessToken(downloader.accessToken);
		        SubscriptionService.youTubeClient = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(downloader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				YouTube.Subscriptions.List mySubscribedChannels = SubscriptionService.youTubeClient.subscriptions().list("snippet,contentDetails");
				mySubscribedChannels.setMine(true);
				// Whatever order the API returns, the comparator sort below sets the final order
				// within the page.
				mySubscribedChannels.setOrder("unread");
				mySubscribedChannels.setKey(downloader.preferenceService.getString("youtube_apikey"));
				mySubscribedChannels.setMaxResults(YouTubeParams.MAX_RESULTS); 
				// A null token asks for the first page. The token is stored once the page is
				// complete, so the next run continues from the following page.
				mySubscribedChannels.setPageToken(downloader.nextPageToken);
				SubscriptionListResponse subscriptionResponse = mySubscribedChannels.execute();
				List<Subscription> subscriptionList = subscriptionResponse.getItems();
				// An empty page ends the task with what 200 and no retry, after storing the page
				// token.
				if (subscriptionList == null || subscriptionList.size() == 0) {
					downloader.nextPageToken = subscriptionResponse.getNextPageToken();
					Message no_subscriptions_message = downloader.handler.obtainMessage();
					no_subscriptions_message.what = 200;
					downloader.handler.sendMessage(no_subscriptions_message);
					return;
				}else {
					
					/*********************** Retrieve Subscription New Videos **********************/

					YouTube.Activities.List subscriptionActivitiesRequest = SubscriptionService.youTubeClient.activities().list("snippet,contentDetails");
					// One Activities.List request object is reused: each pass overwrites the
					// channel id and publishedAfter before it runs. Example: a page of 5
					// subscriptions costs 6 calls, one subscriptions.list plus 5 activities.list.
					for(Subscription subscription : subscriptionList){
						String channelId = subscription.getSnippet().getResourceId().getChannelId();
						subscriptionActivitiesRequest.setChannelId(channelId);
						subscriptionActivitiesRequest.setKey(downloader.preferenceService.getString("youtube_apikey"));
						subscriptionActivitiesRequest.setMaxResults(YouTubeParams.MAX_RESULTS);
				        // getPublishedAfter(channelId) gives the cut-off for each channel, and
				        // only activities published after it are counted.
				        subscriptionActivitiesRequest.setPublishedAfter(new DateTime(downloader.getPublishedAfter(channelId)));
						ActivityListResponse subscriptionActivityResponse = subscriptionActivitiesRequest.execute();
						// The count comes from pageInfo, not from the number of items in this
						// response, so it is not limited to the items returned.
						int newVideoCount = subscriptionActivityResponse.getPageInfo().getTotalResults();
						// Only channels with new activities get a count attached
						if(newVideoCount != 0){
							// The count is stored as an extra field on the model object. A
							// subscription with no new activity has no newItemCount key at all.
							subscription.set("newItemCount", newVideoCount);
						}
					}

					/*********************** Retrieve Subscription New Videos End **********************/

					downloader.nextPageToken = subscriptionResponse.getNextPageToken();
					// If any activity call throws, this line is never reached and the token stays
					// as it was, so a retry or a later run asks for the same page again.
					Collections.sort(subscriptionList, downloader.comparator);

					Message subscription_list_message = downloader.handler.obtainMessage();
					subscription_list_message.what = 102;
					subscription_list_message.obj = subscriptionList;
					downloader.handler.sendMessage(subscription_list_message);
					isRetry = false;
				}
			} catch(IOException exception) {
				
				isRetry = false;
				
				if(exception instanceof GoogleJsonResponseException){

					GoogleJsonResponseException googleJsonException = (GoogleJsonResponseException) exception;
					int errorCode = googleJsonException.getStatusCode();
					Log.e("MyTube", "Marlow errorCode--->" + errorCode);
					if(errorCode == 401){
						downloader.accessToken = downloader.oauthService.refreshAccessToken();
						if(downloader.accessToken != null){
							isRetry = true;
							retryCount ++;
							// Retry with the refreshed token without reporting an error
							if(retryCount <= 3){
								// continue goes straight to the loop condition, so a refreshed 401
								// sends nothing. The fourth in a row leaves retryCount at 4 and
								// reaches the 101 below.
								continue;
							}
						} else {
							isRetry = false;
						}
					} else {
						isRetry = false;
					}
					
					// A 403 whose first reason is quotaExceeded calls QuotaHandler, sends 101 and
					// returns before the general 101.
					if(errorCode == 403 && googleJsonException.getDetails() != null && googleJsonException.getDetails().getErrors().get(0).getReason().equals("quotaExceeded")){
						QuotaHandler.onQuotaExceeded();
						Message message = downloader.handler.obtainMessage();
						message.what = 101;
						downloader.handler.sendMessage(message);
						return;
					}
					
				}
				Message message = downloader.handler.obtainMessage();
				message.what = 101;
				downloader.handler.sendMessage(message);
			}
		
		}while(isRetry && retryCount <= 3);
	
	}

}
