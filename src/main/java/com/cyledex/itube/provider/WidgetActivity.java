/*
 * Shows one channel's videos in a list that loads another page whenever the user scrolls to its
 * end. onCreate stores the visit time and starts the first load; loadMore asks the YouTubeClient
 * for a page, and the reply comes back through the handler, which appends the videos and refreshes
 * the adapter. The loading flag keeps one request in flight, and lastPageLoaded stops requests
 * once no next page is left.
 */
package com.cyledex.itube.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android2014.component.HostActivity;
import com.android2014.tubeclientpro.R;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.model.Video;
import com.cyledex.core.ServiceLocator;
import com.cyledex.itube.adapter.RelatedVideoAdapter;
import com.cyledex.itube.api.SubscriptionService;
import com.cyledex.itube.api.YouTubeClient;
import com.cyledex.itube.service.OAuthService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel's page (extras channel_id, channel_title): its videos, page by page; a tap plays one.
 */
public class WidgetActivity extends Activity {

	private final List<Video> videos = new ArrayList<Video>();
	private RelatedVideoAdapter adapter;
	private YouTubeClient client;
	private String channelId;
	private boolean loading;
	private boolean lastPageLoaded;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared on every reply, success or failure, so after a failed load the next scroll
			// to the end tries again.
			loading = false;
			if (msg.what == YouTubeClient.MSG_LOADED) {
				videos.addAll((List<Video>) msg.obj);
				adapter.notifyDataSetChanged();
				// A null next page token means the client has no more pages, which stops loadMore
				// for good.
				lastPageLoaded = client.getNextPageToken() == null;
			} else if (msg.what == 110) {
				// Message 110 also marks the list as finished, with no videos added and no error
				// shown.
				lastPageLoaded = true;
			} else {
				Toast.makeText(WidgetActivity.this, R.string.loadfailed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_videos);
		channelId = getIntent().getStringExtra("channel_id");
		((TextView) findViewById(R.id.channel_name)).setText(getIntent().getStringExtra("channel_title"));
		// Stores the visit time in milliseconds under the channel id; commit writes synchronously
		// on the main thread.
		getSharedPreferences(SubscriptionService.CHANNEL_VISITS, Context.MODE_PRIVATE).edit()
				.putLong(channelId, System.currentTimeMillis()).commit();

		ListView list = (ListView) findViewById(R.id.channel_video_list);
		adapter = new RelatedVideoAdapter(this, videos);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(videos.get(position));
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Fires once the last row is visible; total > 0 skips the empty list before the
				// first page arrives, and loadMore drops repeat calls while a load is pending.
				if (total > 0 && first + visible >= total) {
					loadMore();
				}
			}
		});
		// Must exist before loadMore, which uses it; its results arrive through handler.
		client = new YouTubeClient(null, handler);
		loadMore();
	}

	private void loadMore() {
		if (loading || lastPageLoaded) {
			return;
		}
		// Set before the request so that scroll events arriving while it runs return early.
		loading = true;
		OAuthService oauthService = (OAuthService) ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
		client.loadChannelVideos(channelId, oauthService.getAccessToken());
	}

	private void play(Video video) {
		try {
			Intent intent = new Intent(this, HostActivity.class);
			// The video travels as JSON text in the extra; a serialisation failure is rethrown as
			// IllegalStateException.
			intent.putExtra(HostActivity.EXTRA_VIDEO, new JacksonFactory().toString(video));
			// Brings a running HostActivity to the top instead of stacking a new one, clearing any
			// activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
