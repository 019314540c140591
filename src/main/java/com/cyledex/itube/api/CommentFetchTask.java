/*
 * Runs one prepared GET for a page of video comments, parses the body with CommentParser and
 * reports through the host's handler. A non-empty page is sent as 202 with the list, an empty
 * first page as 203, an empty later page as 211, a 403 as 204, and other statuses or IO errors as
 * MSG_ERROR. Only a non-empty page advances host.pageIndex, so the next loadComments call asks for
 * the following page.
 */
package com.cyledex.itube.api;

import android.os.Message;
import android.util.Log;

import com.cyledex.itube.config.Comment;
import com.cyledex.itube.util.CommentParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

class CommentFetchTask implements Runnable{
	
	private final HttpClient httpClient;
	private final HttpGet request;
	final YouTubeClient host;
	
	CommentFetchTask(YouTubeClient host, HttpClient httpClient, HttpGet request){
		this.host = host;
		this.httpClient = httpClient;
    	this.request = request;
		
	}

	@Override
	public void run() {
		try {
            HttpResponse response = httpClient.execute(request);
            int resCode = response.getStatusLine().getStatusCode();
            Log.i(YouTubeClient.LOG_TAG, "video comment resCode = " + resCode);
            if (resCode == HttpStatus.SC_OK) {
                // The response body is decoded as UTF-8.
                String json = EntityUtils.toString(response.getEntity(), "utf-8");
                List<Comment> comments = CommentParser.parse(json);
                // A null result from the parser is handled like an empty list.
                if (comments == null || comments.size() == 0) {
                    if (host.pageIndex == 1) {
                    	Message message = host.handler.obtainMessage();
                    	message.what = 203;
                    	host.handler.sendMessage(message);
                    }  else {
                    	Message message = host.handler.obtainMessage();
                    	message.what = 211;
                    	host.handler.sendMessage(message);
                    }
                } else {
                	// Incremented before the message is sent, so the index already points at the
                	// next page when the handler runs.
                	host.pageIndex++;
                	Message message = host.handler.obtainMessage();
                	message.obj = comments;
        			message.what = 202;
        			host.handler.sendMessage(message);
                }
            } else if (resCode == 403) {
            	host.handler.sendEmptyMessage(204);
            } else {
            	host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
            }
        } catch (IOException e) {
            e.printStackTrace();
            host.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
        }
		
	}

}
