/*
 * Connects the screens to the signed-in user's channel and subscriptions. The constructor gets the
 * OAuth service from the ServiceLocator and, if the user is logged in, starts loading the user's
 * channel. Subscription calls go to a SubscriptionService that reports back through the same
 * handler, which turns each message code into calls on every registered LoginListener or
 * PlaylistListener. If the OAuth service has not been registered yet, the constructor fails.
 */
package com.cyledex.itube;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android2014.tubeclientpro.R;
import com.google.api.services.youtube.model.Channel;
import com.cyledex.core.ServiceLocator;
import com.cyledex.itube.api.SubscriptionService;
import com.cyledex.itube.api.UserChannelLoader;
import com.cyledex.itube.service.OAuthService;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's account and subscriptions for the screens: it tells the LoginListeners
 * when the user's channel is loaded and the PlaylistListeners how subscribing went.
 */
public class PlaylistController {

	public interface LoginListener {
		void onAccountChanged();

		void onLogout();

		void onChannelLoaded(Channel channel);
	}

	public interface PlaylistListener {
		/** Whether the user is subscribed to the channel on show. */
		void onSubscriptionChecked(boolean subscribed);

		/** Subscribed to channelId. */
		void onSubscribed(String channelId);

		/** Unsubscribed from channelId. */
		void onUnsubscribed(String channelId);
	}

	private final Activity activity;
	private final OAuthService oauthService;
	/**
	 * Plain lists: adding the same listener twice makes it hear each event twice, and remove drops
	 * only one copy.
	 */
	private final List<LoginListener> loginListeners = new ArrayList<LoginListener>();
	private final List<PlaylistListener> playlistListeners = new ArrayList<PlaylistListener>();
	private final SubscriptionService subscriptionService;

	/**
	 * Created with the controller, on that thread's Looper; both the channel loader and the
	 * subscription service post to it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UserChannelLoader.CHANNEL_SUCCESS_WHAT:
					// Each loop works on a copy, so a listener may add or remove listeners from
					// inside its callback without breaking the loop.
					for (LoginListener listener : new ArrayList<LoginListener>(loginListeners)) {
						listener.onChannelLoaded((Channel) msg.obj);
					}
					break;
				case 1101:
					for (PlaylistListener listener : new ArrayList<PlaylistListener>(playlistListeners)) {
						listener.onSubscribed((String) msg.obj);
					}
					break;
				case 603:
					for (PlaylistListener listener : new ArrayList<PlaylistListener>(playlistListeners)) {
						// Code 603 always reports subscribed, whatever msg.obj holds.
						listener.onSubscriptionChecked(true);
					}
					break;
				case 1103:
					for (PlaylistListener listener : new ArrayList<PlaylistListener>(playlistListeners)) {
						listener.onUnsubscribed((String) msg.obj);
					}
					break;
				case 1105:
					for (PlaylistListener listener : new ArrayList<PlaylistListener>(playlistListeners)) {
						// Code 1105 needs a Boolean in msg.obj; a null there would throw on
						// unboxing.
						listener.onSubscriptionChecked((Boolean) msg.obj);
					}
					break;
				case 602:
					Toast.makeText(activity, R.string.oper_failed, Toast.LENGTH_SHORT).show();
					break;
				// Any other code, including ones the subscription tasks may send, is dropped
				// without notice.
				default:
					break;
			}
		}
	};

	public PlaylistController(Activity activity) {
		this.activity = activity;
		// HostActivity registers this service before building the controller; built any other way,
		// oauthService may be null and the next line throws.
		oauthService = (OAuthService) ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
		subscriptionService = new SubscriptionService(activity, handler);
		if (oauthService.isLoggedIn()) {
			// Only a logged-in user's channel is loaded, and LoginListeners added later than the
			// reply miss onChannelLoaded.
			new UserChannelLoader(handler).loadUserChannel(oauthService.getAccessToken());
		}
	}

	public void addLoginListener(LoginListener listener) {
		loginListeners.add(listener);
	}

	public void addPlaylistListener(PlaylistListener listener) {
		playlistListeners.add(listener);
	}

	public void removeLoginListener(LoginListener listener) {
		loginListeners.remove(listener);
	}

	public void removePlaylistListener(PlaylistListener listener) {
		playlistListeners.remove(listener);
	}

	public void refreshSubscription(String channelId) {
		subscriptionService.checkSubscription(oauthService.getAccessToken(), channelId);
	}

	/** Signed out, asks to sign in; else subscribes, or unsubscribes when the button shows the subscription. */
	public void toggleSubscription(String channelId, boolean subscribed) {
		// Signed out, nothing is sent; signed in, a true subscribed unsubscribes and a false one
		// subscribes, so the caller passes the current state, not the wanted one.
		if (!oauthService.isLoggedIn()) {
			showLoginRequiredDialog();
		} else if (subscribed) {
			subscriptionService.unsubscribe(oauthService.getAccessToken(), channelId);
		} else {
			subscriptionService.subscribe(oauthService.getAccessToken(), channelId);
		}
	}

	public void showLoginRequiredDialog() {
		new AlertDialog.Builder(activity).setMessage(R.string.login_required)
				.setPositiveButton(R.string.ok, null).show();
	}
}
