/*
 * Loads one page of a channel's activity feed and reduces the activities to a list of distinct
 * video ids. It then fetches those videos in one more call and posts the Video list to the host's
 * handler as MSG_LOADED. It reads the token, preferences and page token from the shared
 * YouTubeClient, and it writes back the refreshed token and the next page token, so loads of
 * consecutive pages must run one after another. A page with no usable ids still advances the page
 * token and posts 110.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Activity;
import com.google.api.services.youtube.model.ActivityListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import com.cyledex.itube.util.NumberFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ChannelVideosTask implements Runnable{
	
	final YouTubeClient host;
	private final String channelId;
	
	ChannelVideosTask(YouTubeClient host, String channelId){
		this.host = host;
		this.channelId = channelId;
	}

	@Override
	public void run() {
		// retryAttempts counts refreshes. The check before incrementing is < 3 and the loop test
		// is <= 3, so the request runs at most four times: the first try plus three retries.
		boolean retryNeeded = false;
        int retryAttempts = 0;
        
        // retried with a refreshed token on 401, at most 3 times
        do{
        	// Cleared at the top of each pass, so a pass that ends without a 401 retry leaves the
        	// loop.
        	retryNeeded=false;
        	try {

				// A fresh credential and client are built on every pass, so a retry after a
				// refresh picks up the new host.authToken.
				GoogleCredential credential = new GoogleCredential();
	            credential.setAccessToken(host.authToken);
				YouTube youTube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(),credential).setRootUrl(host.preferences.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				YouTube.Activities.List activityRequest = youTube.activities().list("snippet,contentDetails");
				// Created with parts id,snippet, but setPart below replaces them before the
				// request runs.
				YouTube.Videos.List videosRequest = youTube.videos().list("id,snippet");
				
				activityRequest.setKey(host.preferences.getString("youtube_apikey"));
				activityRequest.setChannelId(channelId);
				// Continues from the page where the previous successful load stopped.
				activityRequest.setPageToken(host.nextPageToken);
				activityRequest.setMaxResults(YouTubeParams.MAX_RESULTS);
            
				ActivityListResponse activityResponse = activityRequest.execute();
				List<Activity> activitys = activityResponse.getItems();
				List<String> videoIds = new ArrayList<String>();
				// Walks the activities in order. videoIds keeps first-seen order, and the contains
				// checks drop duplicates, so an upload and a bulletin for the same video give one
				// id.
				for (int i=0;i<activitys.size();i++)
				{
					Activity activity = activitys.get(i);
					// Scanning stops at the first activity without content details, so later
					// activities on this page are not read.
					if(activity.getContentDetails() == null){
						break;
					}
					String type =  activity.getSnippet().getType();
					// For bulletin, channelItem, social, recommendation and comment activities,
					// only resources of kind youtube#video count; upload activities give a video
					// id directly.
					if("bulletin".equals(type) && activity.getContentDetails() != null){
						ResourceId resourceId = activity.getContentDetails().getBulletin().getResourceId();
						if("youtube#video".equals(resourceId.getKind())){
							String videoid = resourceId.getVideoId();
							if(!videoIds.contains(videoid)){
								videoIds.add(videoid);
							}
						}
					}else if("upload".equals(type) && activity.getContentDetails() != null){
						String videoid = activity.getContentDetails().getUpload().getVideoId();
						if(!videoIds.contains(videoid)){
							videoIds.add(videoid);
						}
					}else if("channelItem".equals(type) && activity.getContentDetails() != null){
						ResourceId resourceId = activity.getContentDetails().getChannelItem().getResourceId();
						if("youtube#video".equals(resourceId.getKind())){
							String videoid = resourceId.getVideoId();
							if(!videoIds.contains(videoid)){
								videoIds.add(videoid);
							}
						}
					}else if("social".equals(type)){
						ResourceId resourceId = activity.getContentDetails().getSocial().getResourceId();
						if("youtube#video".equals(resourceId.getKind())){
							String videoid = resourceId.getVideoId();
							if(!videoIds.contains(videoid)){
								videoIds.add(videoid);
							}
						}
					}else if("recommendation".equals(type)){
						ResourceId resourceId = activity.getContentDetails().getRecommendation().getResourceId();
						if("youtube#video".equals(resourceId.getKind())){
							String videoid = resourceId.getVideoId();
							if(!videoIds.contains(videoid)){
								videoIds.add(videoid);
							}
						}
					}else if("comment".equals(type)){
						ResourceId resourceId = activity.getContentDetails().getComment().getResourceId();
						if("youtube#video".equals(resourceId.getKind())){
							String videoid = resourceId.getVideoId();
							if(!videoIds.contains(videoid)){
								videoIds.add(videoid);
							}
						}
					}
					
				}
				
				// With no ids the videos call is skipped, but the page token still moves on, so
				// the next load asks for the following page.
				if(videoIds.size() == 0){
					host.nextPageToken = activityResponse.getNextPageToken();
					host.handler.sendEmptyMessage(110);
					return;
				}
				videosRequest.setKey(host.preferences.getString("youtube_apikey"));
				// Statistics and contentDetails are requested along with the snippet.
				videosRequest.setPart("snippet,statistics,contentDetails");
				videosRequest.setMaxResults(YouTubeParams.MAX_RESULTS);
				// NumberFormatter.join turns the collected ids into the single id parameter; one
				// activity page yields at most MAX_RESULTS ids, matching the max results set here.
				videosRequest.setId(NumberFormatter.join(videoIds));
				
				VideoListResponse videoResponse = videosRequest.execute();
				// The page token advances only after the videos call, so a page whose videos failed
				// is requested again.
				host.nextPageToken = activityResponse.getNextPageToken();
				Log.e("MyTube", "Quillan mPageToken--->"+host.nextPageToken);
				List<Video> channelVideos = videoResponse.getItems();
				// The handler receives the raw Video list, not VideoItem objects.
				Message message = host.handler.obtainMessage();
	  			message.what = YouTubeClient.MSG_LOADED;
	  			message.obj = channelVideos;
	  	        host.handler.sendMessage(message);		
			} catch (IOException e) {
				e.printStackTrace();
				if(e instanceof GoogleJsonResponseException){
					int errorCode = ((GoogleJsonResponseException)e).getStatusCode();
					Log.e("IOException", "getUserChannelInfo errorCode--->"+errorCode);
					// A 401 triggers a retry, at most 3 times, only if the refresh returns a token.
					// Any other error posts 101.
					if(errorCode == 401){
						// The refreshed value is stored on the host before the retry check, so it
						// replaces the old token even when no retry follows.
						host.authToken = host.oauthService.refreshAccessToken();
						if (host.authToken != null && retryAttempts < 3) {
							retryNeeded=true;
							retryAttempts++;
	            		}
					}
					// A 401 that cannot be retried, because the refresh returned null or three
					// retries were used, also ends here with MSG_ERROR.
					if(!retryNeeded){
						host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
					}
				}else{
					// IO errors that are not JSON error responses are reported once and never
					// retried.
					host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
				}
			}
        }while(retryNeeded&&(retryAttempts<=3));
		
	}

}
