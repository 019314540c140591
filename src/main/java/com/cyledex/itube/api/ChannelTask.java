/*
 * Runs on the ServiceLocator executor for a ChannelLoader. It builds an unauthenticated YouTube
 * client from the configured root URL, asks for one channel's snippet and statistics by id with
 * the configured API key, and posts the outcome to the loader's handler.
 */
package com.cyledex.itube.api;

import android.os.Message;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ChannelListResponse;

import java.io.IOException;

/**
 * Fetches one channel for a ChannelLoader.
 */
class ChannelTask implements Runnable {

	/**
	 * Package-visible because the task reads the loader's handler and preference fields directly.
	 */
	final ChannelLoader loader;
	private final String channelId;

	ChannelTask(ChannelLoader loader, String channelId) {
		this.loader = loader;
		this.channelId = channelId;
	}

	@Override
	public void run() {
		try {
			// A new client for each run; it has no credential, so only the API key identifies the
			// caller.
			YouTube youTube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), null)
					.setRootUrl(loader.preferenceService.getString("youtube_api_root")).setApplicationName("mytubePro").build();
			YouTube.Channels.List channelRequest = youTube.channels().list("snippet,statistics");
			channelRequest.setKey(loader.preferenceService.getString("youtube_apikey"));
			channelRequest.setId(channelId);
			ChannelListResponse response = channelRequest.execute();
			Message message = loader.handler.obtainMessage();
			message.what = ChannelLoader.CHANNEL_LOADED_WHAT;
			// An unknown id gives an empty list, which arrives as CHANNEL_LOADED_WHAT with a null
			// obj, so the receiver must handle null.
			message.obj = response.getItems().isEmpty() ? null : response.getItems().get(0);
			loader.handler.sendMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException becomes the error message; a runtime exception ends the task on
			// the worker thread and the handler hears nothing.
			loader.handler.sendEmptyMessage(YouTubeClient.MSG_ERROR);
		}
	}
}
