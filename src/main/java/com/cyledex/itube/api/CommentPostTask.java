/*
 * Posts a comment to host.videoId as an Atom XML entry over HTTP. The request is signed with the
 * host's token and with the key and client id from preferences. A 201 Created posts MSG_LOADED,
 * while a 401 refreshes the token through the OAuth service and sends the whole request again;
 * other statuses and IO errors post MSG_ERROR. The request and the HTTP client are rebuilt on each
 * pass, so a retry carries the refreshed token.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import com.cyledex.itube.util.QuotaHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

class CommentPostTask implements Runnable{
	
	private final String commentText;
	final YouTubeClient host;
	
	CommentPostTask(YouTubeClient host, String commentText){
		this.host = host;
		this.commentText = commentText;
	}

	@Override
	public void run() {
		
		// The check is < 3 before incrementing, so the post is sent at most four times in all.
		boolean retryNeeded = false;
        int retryAttempts = 0;
        		
    	// retried with a refreshed token on 401, at most 3 times
    	do{
    		retryNeeded=false;
    		try {
    			// The URL is built from the comments feed root preference and host.videoId, so the
    			// video must already be set on the client.
    			String url = host.preferences.getString("comments_feed_root") + "/feeds/api/videos/" + host.videoId + "/comments";
    			StringBuffer payload = new StringBuffer();
    			payload
    			.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
    			.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" ")
    			.append("xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">")
    			.append("<content>" + (commentText == null ? null : TextUtils.htmlEncode(commentText)) + "</content>")
    			.append("</entry>");
    			HttpPost request = new HttpPost(url);
    			request.addHeader(new BasicHeader("Content-Type", "application/atom+xml"));
    			request.addHeader(new BasicHeader("GData-Version", "2"));
    			// host.authToken is read again on each pass, which is how a refreshed token
    			// reaches the retry.
    			request.addHeader(new BasicHeader("Authorization", "AuthSub token=" + host.authToken));
    			request.addHeader(new BasicHeader("X-GData-Client", host.preferences.getString("youtube_clientid")));
    			request.addHeader(new BasicHeader("Content-Type", "application/atom+xml"));
    			request.addHeader(new BasicHeader("X-GData-Key", "key=" + host.preferences.getString("youtube_apikey")));
    			StringEntity entity = new StringEntity(payload.toString());
    			request.setEntity(entity);
    			HttpClient httpClient = new DefaultHttpClient();
    			// Both the connect timeout and the socket timeout are 20000 ms, that is 20
    			// seconds.
    			httpClient.getParams().setParameter("http.connection.timeout", 20000);
    			httpClient.getParams().setParameter("http.socket.timeout", 20000);
    			HttpResponse response = httpClient.execute(request);
    			int statusCode = response.getStatusLine().getStatusCode();
    			Log.e("MyTube", "Quillan addCommentToVideo statusCode--->"+statusCode);
    			if (statusCode == HttpStatus.SC_CREATED) {
    				host.handler.sendEmptyMessage(YouTubeClient.MSG_LOADED);
    			} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
    				// The token is replaced on the host before the retry decision is made.
    				host.authToken =  host.oauthService.refreshAccessToken();
    				if(host.authToken != null && retryAttempts < 3){
    					retryNeeded =true;
    					retryAttempts++;
    				} else {
    					host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
    				}
    			} else {
    				host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
    			}
    		} catch (GoogleJsonResponseException e) {
    			// Only a 403 whose status message is quotaExceeded is reported, after QuotaHandler
    			// is told; other JSON errors send no message.
    			if(e.getDetails().getCode() == HttpStatus.SC_FORBIDDEN && e.getStatusMessage().equals("quotaExceeded")){
            		QuotaHandler.onQuotaExceeded();
            		Message msg = host.handler.obtainMessage();
                    msg.what = YouTubeClient.MSG_ERROR;    
                    host.handler.sendMessage(msg);
       			}				
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    			host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
    		} catch (IOException e) {
    			e.printStackTrace();
    			host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
    		}

    	}while(retryNeeded&&(retryAttempts<=3));
        
	}

}
