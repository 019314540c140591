/*
 * Serves as the request initializer for the YouTube client built in loadRelatedVideosWithDetails;
 * its initialize leaves each request unchanged, adding no credentials or headers.
 */
package com.cyledex.itube.api;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

class QuietRequestInitializer implements HttpRequestInitializer {

	final YouTubeClient host;
	
	QuietRequestInitializer(YouTubeClient host){
		this.host = host;
	}
	
	@Override
	public void initialize(HttpRequest request) throws IOException {
	}
}
