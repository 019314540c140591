/*
 * The start screen: it registers the shared services, sets up the image loader, builds the
 * PlaylistController and then shows the video passed as JSON in the "video" extra. A new Intent
 * delivered to the running activity replaces the stored one and shows its video the same way.
 * playVideo chooses a layout by device type: on a phone, it hides detail_root and puts one kind of
 * detail fragment in container; on other devices, it shows detail_root and puts another kind in
 * detail_anchor.
 */
package com.android2014.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android2014.tubeclientpro.R;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.model.Video;
import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.PlaylistController;
import com.cyledex.itube.service.AnalyticsService;
import com.cyledex.itube.service.ConfigService;
import com.cyledex.itube.service.InterstitialAdService;
import com.cyledex.itube.service.OAuthService;
import com.cyledex.itube.util.DeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

/**
 * The app's start: registers the services, then shows the detail of the video in the Intent
 * (extra "video", a Video as JSON), on a phone in a fragment of its own, else in this layout's
 * detail_root.
 */
public class HostActivity extends FragmentActivity {

	public static final String EXTRA_VIDEO = "video";

	private PlaylistController playlistController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must come before the PlaylistController is built, because its constructor
		// reads ITUBE_OAUTH_SERVICE. Each onCreate registers new instances and replaces the old
		// ones under the same names.
		PreferenceService preferences = new PreferenceService(this);
		ServiceLocator locator = ServiceLocator.getInstance();
		locator.registerService("PREFERENCE_SERVICE", preferences);
		locator.registerService("ITUBE_OAUTH_SERVICE", new OAuthService(this, preferences));
		locator.registerService("ITUBE_CONFIG_SERVICE", new ConfigService(preferences));
		locator.registerService("ITUBE_INTERSTITIALAD_SERVICE", new InterstitialAdService(this, preferences));
		locator.registerService("DATA_ANALYTICS_SERVICE", new AnalyticsService());
		// ImageLoader is a process-wide singleton, so it is set up once, even when the activity is
		// created again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// The layout must be set before playVideo looks up detail_root.
		setContentView(R.layout.host);
		playlistController = new PlaylistController(this);
		showVideoOf(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new Intent so that a later getIntent returns it rather than the launch
		// Intent.
		setIntent(intent);
		showVideoOf(intent);
	}

	private void showVideoOf(Intent intent) {
		String json = intent.getStringExtra(EXTRA_VIDEO);
		if (json == null) {
			// With no video extra, the layout stays as it is and nothing is shown.
			return;
		}
		try {
			playVideo(new JacksonFactory().fromString(json, Video.class));
		} catch (IOException e) {
			// JSON that does not parse as a Video makes the activity throw, not skip the video.
			throw new IllegalArgumentException("extra video is not a Video", e);
		}
	}

	public PlaylistController getPlaylistController() {
		return playlistController;
	}

	public void playVideo(Video video) {
		boolean phone = "phone".equals(DeviceUtils.getDeviceType(this));
		findViewById(R.id.detail_root).setVisibility(phone ? View.GONE : View.VISIBLE);
		if (phone) {
			// The phone and other branches use two different VideoDetailFragment classes, so a
			// change to detail behaviour may be needed in both.
			com.cyledex.itube.fragment.VideoDetailFragment.showInContainer(this, video, R.id.container);
		} else {
			com.cyledex.itube.fragment.videodetail.VideoDetailFragment.showVideoDetail(this, video, R.id.detail_anchor);
		}
	}
}
