/*
 * Loads one page of a playlist for a PlaylistVideoLoader. A playlistItems.list call gives the
 * page's video ids, and a videos.list call on those ids gives full Video objects, which go to the
 * loader's handler as what 102. The loader's nextPageToken picks the page and is replaced by the
 * response's token, so successive runs walk through the playlist, while videoIdToItemId collects
 * each video's playlist item id. An empty page sends 110. A 401 with a successful refresh repeats
 * the whole page up to three times; a non-quota 403 sends 600 and other failures send 101.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import com.cyledex.itube.util.NumberFormatter;
import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PlaylistVideosTask implements Runnable {

	final PlaylistVideoLoader downloader;
	private final String playlistId;

	PlaylistVideosTask(PlaylistVideoLoader downloader, String playlistId) {
		this.downloader = downloader;
		this.playlistId = playlistId;
	}

	@Override
	public void run() {
		
		// retryCount counts token refreshes after a 401, and isRetry is what the loop condition
		// reads.
		int retryCount = 0;
		boolean isRetry = false;
	
		do {
			
			try {
				
				NetHttpTransport transport = new NetHttpTransport();
				JacksonFactory jsonFactory = new JacksonFactory();
		        GoogleCredential credential = new GoogleCredential();
				credential.setAccessToken(downloader.oauthService.getAccessToken());
	            downloader.youTubeClient = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(downloader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
				YouTube.PlaylistItems.List playlistItemsRequest = downloader.youTubeClient.playlistItems().list("snippet");
				// The videos request is created with part "id,snippet", but setPart below replaces
				// that before the request runs.
				YouTube.Videos.List videosList = downloader.youTubeClient.videos().list("id,snippet");
				playlistItemsRequest.setPlaylistId(playlistId);
				playlistItemsRequest.setKey(downloader.preferenceService.getString("youtube_apikey"));
				playlistItemsRequest.setMaxResults(YouTubeParams.MAX_RESULTS);
				Log.e("MyTube_Tablet", "Marlow mPageToke--->"+downloader.nextPageToken);
				// A null token asks for the first page.
				playlistItemsRequest.setPageToken(downloader.nextPageToken);
				playlistItemsRequest.setKey(downloader.preferenceService.getString("youtube_apikey"));
				PlaylistItemListResponse playlistItemResponse = playlistItemsRequest.execute();
				
				List<PlaylistItem> playlistItemList = playlistItemResponse.getItems();
				List<String> videoIdList = new ArrayList<String>();
				for (int i = 0; i < playlistItemList.size(); i++) {
					PlaylistItem videoItem = playlistItemList.get(i);
					String videoId = videoItem.getSnippet().getResourceId().getVideoId();
					String itemId = videoItem.getId();
					videoIdList.add(videoId);
					// Entries build up across pages. A retried page puts the same keys again and
					// overwrites any earlier values.
					downloader.videoIdToItemId.put(videoId, itemId);
				}

				// The token advances when this page turns out empty, so the next call does not
				// re-read it, or once its videos are fetched, so a failed page is read again.
				if (videoIdList.size() == 0) {
					downloader.nextPageToken = playlistItemResponse.getNextPageToken();
					Message no_videos_message = downloader.handler.obtainMessage();
					no_videos_message.what = 110;
					downloader.handler.sendMessage(no_videos_message);
					return;
				} else {
					videosList.setPart("snippet,statistics,contentDetails");
					videosList.setMaxResults(YouTubeParams.MAX_RESULTS);
					// NumberFormatter.join turns the id list into the single string that the id
					// parameter takes, so one request covers the whole page.
					String videoIds = NumberFormatter.join(videoIdList);
					videosList.setId(videoIds);
					videosList.setKey(downloader.preferenceService.getString("youtube_apikey"));
					// Example: a page of 5 playlist items costs 2 calls, one playlistItems.list
					// and one videos.list for all 5 ids. Ids for which the API returns no video
					// are simply missing from videoList.
					VideoListResponse videoItemResponse = videosList.execute();
					downloader.nextPageToken = playlistItemResponse.getNextPageToken();
					List<Video> videoList = videoItemResponse.getItems();
					Message playlist_list_message = downloader.handler.obtainMessage();
					playlist_list_message.what = 102;
					playlist_list_message.obj = videoList;
					downloader.handler.sendMessage(playlist_list_message);
					isRetry = false;
				}
			} catch (IOException exception) {
				
				isRetry = false;
				exception.printStackTrace();
				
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
								// continue goes to the loop condition, which is true while
								// retryCount is 3 or less, so no error message is sent. The fourth
								// 401 in a row reaches the 101 below instead.
								continue;
							}
						} else {
							isRetry = false;
						}
					} else {
						isRetry = false;
					}
					
					// Every 403 ends the run here. If quotaExceeded is the first reason, it calls
					// QuotaHandler and sends 101; any other 403 is logged through log4j and sends
					// 600.
					if(errorCode == 403){
						if(googleJsonException.getDetails() != null && googleJsonException.getDetails().getErrors().get(0).getReason().equals("quotaExceeded")){
							QuotaHandler.onQuotaExceeded();
							Message message = downloader.handler.obtainMessage();
							message.what = 101;
							downloader.handler.sendMessage(message);
						} else {
							org.apache.log4j.Logger.getLogger("searchVideoByplaylistID").error(exception);
							Message message = downloader.handler.obtainMessage();
							message.what = 600;
							downloader.handler.sendMessage(message);
						}
						return;
					}

				}
				// This covers I/O errors that are not JSON errors, other status codes, a failed
				// refresh and a fourth 401.
				Message message = downloader.handler.obtainMessage();
				message.what = 101;
				downloader.handler.sendMessage(message);
			}
			
		} while (isRetry && retryCount <= 3);
		
	}
}
