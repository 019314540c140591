/*
 * Acts as the request initializer for the YouTube client built in loadRelatedVideos; its
 * initialize changes nothing on the requests it receives.
 */
package com.cyledex.itube.api;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

class SilentRequestInitializer implements HttpRequestInitializer {

	final YouTubeClient host;
	
	SilentRequestInitializer(YouTubeClient host){
		this.host = host;
	}
	
	@Override
	public void initialize(HttpRequest request) throws IOException {
		
		
	}
}
