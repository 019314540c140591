/*
 * Runs a related-video search, then fetches full details for the found ids in a second call. It
 * converts the results with host.toVideoItems before posting them to the handler. The search
 * page's next token is stored on the host only after both calls succeed, so a failed load repeats
 * the same page. Results arrive as MSG_LOADED, or as 103 when there is no further page; an empty
 * search posts 111.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import com.cyledex.itube.config.VideoItem;
import com.cyledex.itube.util.NumberFormatter;
import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

class RelatedSearchDetailsTask implements Runnable{
	final YouTubeClient host;
	private final YouTube.Search.List searchRequest;
	private final YouTube.Videos.List videosRequest;
	
	RelatedSearchDetailsTask(YouTubeClient host, YouTube.Search.List searchRequest, YouTube.Videos.List videosRequest) {
		this.host = host;
		this.searchRequest = searchRequest;
		this.videosRequest = videosRequest;
	}

	@Override
	public void run() {
		try{
			// The search request arrives already keyed, limited to type video and paged by
			// loadRelatedVideosWithDetails.
			SearchListResponse searchResponse = searchRequest.execute();
            List<SearchResult> searchResultList = searchResponse.getItems();
            List<String> videoIds = new ArrayList<String>();
            // One id per search result, in result order.
            for(int i=0;i<searchResultList.size();i++){      		
          		videoIds.add(searchResultList.get(i).getId().getVideoId());
          	}
        	
        	// An empty search sends 111 with no list and leaves the page token unchanged.
        	if(videoIds.size() == 0){
        		Message msg = host.handler.obtainMessage();
        		msg.what = 111;    
                host.handler.sendMessage(msg);
        		return;
        	}
            videosRequest.setKey(host.preferences.getString("youtube_apikey"));
            // The part list is replaced so the response includes statistics and contentDetails,
            // which toVideoItems reads for counts and duration.
            videosRequest.setPart("snippet,statistics,contentDetails");
            videosRequest.setMaxResults(YouTubeParams.MAX_RESULTS);
            videosRequest.setId(NumberFormatter.join(videoIds));
        
        
            VideoListResponse videoResponse = videosRequest.execute();
            List<Video> videoResultList = videoResponse.getItems();
            // Conversion happens here on the worker thread, so the handler receives VideoItem
            // objects.
            List<VideoItem> videoItems = host.toVideoItems(videoResultList);
            host.nextPageToken = searchResponse.getNextPageToken();
            Log.i("MyTube", "Quillan mRelatedPageToken--->"+host.nextPageToken);
            // no further page: deliver the last items with a distinct code
            if(host.nextPageToken == null ){
            	Message msg = host.handler.obtainMessage();
            	msg.obj = videoItems;
            	msg.what = 103;    
            	host.handler.sendMessage(msg);
            	return;
            }
            Message msg = host.handler.obtainMessage();
            msg.what = YouTubeClient.MSG_LOADED;    
            msg.obj = videoItems;
            host.handler.sendMessage(msg);	
        }catch (GoogleJsonResponseException e) {
            // Every JSON error reaches the handler as MSG_ERROR. A 403 quotaExceeded response is
            // told to QuotaHandler first.
            if(e.getStatusCode() == HttpStatus.SC_FORBIDDEN && e.getDetails() != null && e.getDetails().getErrors().get(0).getReason().equals("quotaExceeded")){
           		QuotaHandler.onQuotaExceeded();
      			}
           		Message msg = host.handler.obtainMessage();
           		msg.what = YouTubeClient.MSG_ERROR;    
           		host.handler.sendMessage(msg);
      			} catch (IOException e) {
      				// Other IO failures are printed and reported as MSG_ERROR as well.
      				e.printStackTrace();
      				Message msg = host.handler.obtainMessage();
          			msg.what = YouTubeClient.MSG_ERROR;    
                    host.handler.sendMessage(msg);
      			}	
	}
}
