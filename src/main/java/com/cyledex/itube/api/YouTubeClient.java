/*
 * Per-video client that starts YouTube work on the ServiceLocator executor and reports results
 * through the given Handler: loading comment pages, posting comments, loading channel videos and
 * loading related videos. The tasks receive this object as host and read and write its fields
 * directly, including the auth token, the comment page index and the next page token, so those
 * values carry over between calls. Each public load method returns at once, and results arrive
 * later as handler messages. toVideoItems maps API Video records to VideoItem for the details
 * task.
 */
package com.cyledex.itube.api;

import android.os.Handler;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;

import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.config.VideoItem;
import com.cyledex.itube.service.OAuthService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class YouTubeClient {

    /**
     * Message codes shared by the tasks; the tasks also send some codes as bare numbers, such as
     * 103 and 202.
     */
    public static final int MSG_ERROR = 101;
    public static final int MSG_LOADED = 102;

    static String LOG_TAG = "YouTubeComment";
    private static final String BASE_URL = "https://gdata.youtube.com";
    private static final long PAGE_SIZE = 10;
    private static final int MAX_RETRIES = 3;
    /**
     * Messages are posted from executor threads; the Handler delivers them on its own looper
     * thread.
     */
    Handler handler;
    /**
     * 1-based comment page; CommentFetchTask increments it after each non-empty page.
     */
    int pageIndex = 1;
    
    PreferenceService preferences;
    OAuthService oauthService;
    String videoId;
    /**
     * Set by postComment and loadChannelVideos, and overwritten by the tasks when a 401 forces a
     * refresh.
     */
    String authToken;
    private YouTube youTube;
    /**
     * Shared by the channel and related-video tasks, which replace it with the token from each
     * successful page; setNextPageToken resets it for a new listing.
     */
    String nextPageToken = "";

    public YouTubeClient(String videoId, Handler handler) {
        this.videoId = videoId;
        this.handler = handler;
        // Both services are looked up by name once, at construction.
        oauthService = (OAuthService) ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
		preferences = (PreferenceService) ServiceLocator.getInstance().getService("PREFERENCE_SERVICE");
    }

   
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    
    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }
    
    public String getNextPageToken() {
		return nextPageToken;
	}

   
    public void loadComments() {
        // Maps the 1-based page to the feed's 1-based start index: page 1 gives 1, and page 3
        // gives (3-1)*10+1 = 21. PAGE_SIZE is long, hence the int cast.
        int startIndex = (int) ( (pageIndex - 1) * PAGE_SIZE + 1);
        
        String url = preferences.getString("comments_feed_root") + "/feeds/api/videos/" + videoId +
                "/comments?start-index=" + startIndex +
                "&max-results=" + PAGE_SIZE + "&orderby=published";
        HttpGet request = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        // 15000 ms, that is 15 seconds, for both connect and read.
        httpClient.getParams().setParameter("http.connection.timeout", 15000);
        httpClient.getParams().setParameter("http.socket.timeout", 15000);
        // The task runs later on the executor; this method returns at once.
        ServiceLocator.getInstance().getExecutor().execute(new CommentFetchTask(this, httpClient, request));
    }

    public void postComment(String token, String comment) { 	
    // Stored on the shared client, so CommentPostTask and any refresh it does work with this one
    // field.
    this.authToken = token;
    ServiceLocator.getInstance().getExecutor().execute(new CommentPostTask(this,comment));
 }
        
    public void loadChannelVideos(String channelId, String token) {
        this.authToken = token;
        ServiceLocator.getInstance().getExecutor().execute(new ChannelVideosTask(this, channelId));
    }

    /**
     * Requests the page named by the current nextPageToken; call setNextPageToken first to start a
     * fresh listing.
     */
    public void loadRelatedVideos(String videoId){
    	
		NetHttpTransport transport = new NetHttpTransport();
		JacksonFactory factory = new JacksonFactory();
    	try {
			// The youTube field is replaced on every call.
			youTube = new YouTube.Builder(transport, factory,new SilentRequestInitializer(this)).setRootUrl(preferences.getString("youtube_api_root")).setApplicationName("mytubePro").build();
			YouTube.Search.List searchRequest = youTube.search().list("id,snippet");
			YouTube.Videos.List videosRequest = youTube.videos().list("id,snippet");
			
			searchRequest.setKey(preferences.getString("youtube_apikey"));
			searchRequest.setRelatedToVideoId(videoId);
            searchRequest.setType("video");
            searchRequest.setMaxResults(YouTubeParams.MAX_RESULTS);
            searchRequest.setPageToken(nextPageToken);

			ServiceLocator.getInstance().getExecutor().execute(new RelatedSearchTask(this,searchRequest, videosRequest));
		} catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "+ e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }

    	
    }
    /**
     * Same setup as loadRelatedVideos except for the initializer and the task, which posts
     * converted VideoItem objects.
     */
    public void loadRelatedVideosWithDetails(String videoId){
    	
		NetHttpTransport transport = new NetHttpTransport();
		JacksonFactory factory = new JacksonFactory();
    	try {
			youTube = new YouTube.Builder(transport, factory,new QuietRequestInitializer(this)).setRootUrl(preferences.getString("youtube_api_root")).setApplicationName("mytubePro").build();
			YouTube.Search.List searchRequest = youTube.search().list("id,snippet");
			YouTube.Videos.List videosRequest = youTube.videos().list("id,snippet");
			
			searchRequest.setKey(preferences.getString("youtube_apikey"));
			searchRequest.setRelatedToVideoId(videoId);
            searchRequest.setType("video");
            searchRequest.setMaxResults(YouTubeParams.MAX_RESULTS);
            searchRequest.setPageToken(nextPageToken);

			ServiceLocator.getInstance().getExecutor().execute(new RelatedSearchDetailsTask(this,searchRequest, videosRequest));
		} catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "+ e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }

    	
    }
  
/**
 * Builds one VideoItem per Video, in the same order. Each Video must carry a snippet with a medium
 * thumbnail and publish time, statistics with a view count, and contentDetails, as fetched with
 * the parts snippet,statistics,contentDetails.
 */
List<VideoItem> toVideoItems(List<Video> listVideos){  
    	
    	List<VideoItem> listModelVideos = new ArrayList<VideoItem>();
    	for(int i =0;i<listVideos.size();i++){
    		VideoItem videoItem = new VideoItem();
    		videoItem.setChannelTitle(listVideos.get(i).getSnippet().getChannelTitle());
			videoItem.setDislikeCount(listVideos.get(i).getStatistics().getDislikeCount());
			videoItem.setLikeCount(listVideos.get(i).getStatistics().getLikeCount());
			videoItem.setThumbnailUrl(listVideos.get(i).getSnippet().getThumbnails().getMedium().getUrl());
			videoItem.setDescription(listVideos.get(i).getSnippet().getDescription());
			videoItem.setDuration(listVideos.get(i).getContentDetails().getDuration());
			videoItem.setTitle(listVideos.get(i).getSnippet().getTitle());
			// View count and publish time are stored as strings through toString.
			videoItem.setViewCount(listVideos.get(i).getStatistics().getViewCount().toString());
			videoItem.setPublishedAt(listVideos.get(i).getSnippet().getPublishedAt().toString());   			
			listModelVideos.add(videoItem);
    	}
    	return listModelVideos;
    }
}
