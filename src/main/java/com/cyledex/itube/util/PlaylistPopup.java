/*
 * Adds a video to a playlist of the signed-in user in three steps: show fetches the user's
 * playlists on the shared executor, choose lists their titles in a dialog on the main thread, and
 * a tap inserts the video into the chosen playlist on the executor, reporting the result in a
 * toast. Network calls run off the main thread, and each UI step is posted back through a
 * main-looper Handler. Without a stored access token the host's login-required dialog opens
 * instead.
 */
package com.cyledex.itube.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.android2014.component.HostActivity;
import com.android2014.tubeclientpro.R;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Video;
import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.service.OAuthService;

import java.io.IOException;
import java.util.List;

/**
 * Adds a video to one of the signed-in user's playlists, chosen in a dialog.
 */
public class PlaylistPopup {

	public static void show(final Activity activity, View anchor, final Video video) {
		OAuthService oauthService = (OAuthService) ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
		// Without a stored token no request is made; the activity must be a HostActivity for the
		// cast to succeed.
		if (!oauthService.isLoggedIn()) {
			((HostActivity) activity).getPlaylistController().showLoginRequiredDialog();
			return;
		}
		// Built once from the token as it is now; the same client serves both the list request and
		// the later insert.
		final YouTube youTube = youTube(oauthService.getAccessToken());
		final String apiKey = ((PreferenceService) ServiceLocator.getInstance().getService("PREFERENCE_SERVICE")).getString("youtube_apikey");
		final Handler main = new Handler(Looper.getMainLooper());
		ServiceLocator.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A single request, so only the first page of the user's playlists reaches the
					// dialog.
					final List<Playlist> playlists = youTube.playlists().list("snippet").setMine(true).setKey(apiKey).execute().getItems();
					// The dialog must be built on the main thread, so the fetched list is posted
					// there.
					main.post(new Runnable() {
						@Override
						public void run() {
							choose(activity, youTube, apiKey, playlists, video);
						}
					});
				} catch (IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, R.string.oper_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	private static void choose(final Activity activity, final YouTube youTube, final String apiKey,
			final List<Playlist> playlists, final Video video) {
		// Titles keep playlist order, so the dialog's index which maps straight back to
		// playlists.get(which).
		String[] titles = new String[playlists.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = playlists.get(i).getSnippet().getTitle();
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new AlertDialog.Builder(activity).setTitle(R.string.add_to_playlist).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				ServiceLocator.getInstance().getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						int result = R.string.added_to_playlist;
						try {
							// Identifies the video by its id as a youtube#video resource inside
							// the new playlist item's snippet.
							ResourceId resourceId = new ResourceId().setKind("youtube#video").setVideoId(video.getId());
							PlaylistItem item = new PlaylistItem().setSnippet(new PlaylistItemSnippet()
									.setPlaylistId(playlists.get(which).getId()).setResourceId(resourceId));
							youTube.playlistItems().insert("snippet", item).setKey(apiKey).execute();
						} catch (IOException e) {
							result = R.string.oper_failed;
						}
						// Copied into a final local because the posted Runnable can only capture
						// effectively final values, and result is reassigned.
						final int message = result;
						main.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		}).show();
	}

	private static YouTube youTube(String accessToken) {
		GoogleCredential credential = new GoogleCredential();
		credential.setAccessToken(accessToken);
		PreferenceService preferences = (PreferenceService) ServiceLocator.getInstance().getService("PREFERENCE_SERVICE");
		// The API root URL is read from the youtube_api_root setting on each call, not fixed in
		// code.
		return new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), credential)
				.setRootUrl(preferences.getString("youtube_api_root")).setApplicationName("mytubePro").build();
	}
}
