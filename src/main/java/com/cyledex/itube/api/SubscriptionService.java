/*
 * Starts subscription work for the signed-in user: each public call stores the access token on
 * this object and queues a task on the single ServiceLocator worker, and the tasks report to the
 * handler. Fields are package-visible for those tasks. Channel visit times come from their own
 * SharedPreferences file, and a comparator orders subscriptions by new-item count, highest first.
 */
package com.cyledex.itube.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Subscription;

import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.service.OAuthService;

import java.util.Comparator;
import java.util.function.ToIntFunction;

/**
 * The signed-in user's subscriptions: each call stores the token and queues its task; results
 * come to the handler as the tasks' message codes.
 */
public class SubscriptionService {

	/** The time each channel's page was last opened, by channel id (WidgetActivity writes it). */
	public static final String CHANNEL_VISITS = "channel_visits";

	/**
	 * Static, so it is shared by every SubscriptionService in the process; it is not assigned
	 * here.
	 */
	static YouTube youTubeClient;

	Handler handler;
	OAuthService oauthService;
	PreferenceService preferenceService;
	/**
	 * One field for every call: each call overwrites it before queuing, so two calls made in a row
	 * both see the later token.
	 */
	String accessToken;
	String nextPageToken;
	/**
	 * The file named CHANNEL_VISITS in private mode; it is read here, and this class never writes
	 * it.
	 */
	private final SharedPreferences channelVisits;

	/** More new items first; a missing newItemCount counts 0. */
	final Comparator<Subscription> comparator = Comparator.comparingInt(new ToIntFunction<Subscription>() {
		// Counts taken from the subscription's generic data; for counts 5, missing and 2, the
		// order is 5, 2, then the missing one (0).
		@Override
		public int applyAsInt(Subscription subscription) {
			return subscription.get("newItemCount") == null ? 0
					: ((Number) subscription.get("newItemCount")).intValue();
		}
	}).reversed();

	public SubscriptionService(Context context, Handler handler) {
		this.handler = handler;
		channelVisits = context.getSharedPreferences(CHANNEL_VISITS, Context.MODE_PRIVATE);
		oauthService = (OAuthService)ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
		preferenceService = (PreferenceService)ServiceLocator.getInstance().getService("PREFERENCE_SERVICE");
	}

	long getPublishedAfter(String channelId) {
		// A channel never visited gives 0.
		return channelVisits.getLong(channelId, 0);
	}

	private void execute(String token, Runnable task) {
		this.accessToken = token;
		// The executor has one thread, so the tasks run in the order these methods are called.
		ServiceLocator.getInstance().getExecutor().execute(task);
	}

	public void loadSubscriptions(String token) {
		execute(token, new SubscriptionLoadTask(this));
	}

	public void checkSubscription(String token, String channelId) {
		execute(token, new CheckSubscriptionTask(this, channelId));
	}

	public void subscribe(String token, String channelId) {
		execute(token, new SubscribeChannelTask(this, channelId));
	}

	public void unsubscribe(String token, String channelId) {
		execute(token, new UnsubscribeChannelTask(this, channelId));
	}

	public void deleteSubscription(String token, String subscriptionId) {
		execute(token, new DeleteSubscriptionTask(this, subscriptionId));
	}
}
