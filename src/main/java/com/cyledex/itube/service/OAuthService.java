package com.cyledex.itube.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyledex.core.preference.PreferenceService;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The signed-in user's tokens, kept in the SharedPreferences "token_prefs". Signing in is not part
 * of this app: a user is signed in when an access token is stored there.
 */
public class OAuthService {

	public static final String TOKEN_PREFS = "token_prefs";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";

	private final SharedPreferences tokens;
	private final PreferenceService preferences;

	public OAuthService(Context context, PreferenceService preferences) {
		this.tokens = context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE);
		this.preferences = preferences;
	}

	public boolean isLoggedIn() {
		// Checks only that a token is stored, not that it is still accepted.
		return getAccessToken() != null;
	}

	public String getAccessToken() {
		return tokens.getString(ACCESS_TOKEN, null);
	}

	/**
	 * Trades the stored refresh token for a new access token at the token URL setting, stores it
	 * and returns it; null when there is no refresh token or the exchange fails.
	 */
	public synchronized String refreshAccessToken() {
		String refreshToken = tokens.getString(REFRESH_TOKEN, null);
		if (refreshToken == null) {
			return null;
		}
		try {
			// Each value is URL-encoded, so characters such as & or = in a token cannot break the
			// form.
			String form = "client_id=" + URLEncoder.encode(preferences.getString("youtube_clientid"), "UTF-8")
					+ "&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8")
					+ "&grant_type=refresh_token";
			HttpURLConnection connection = (HttpURLConnection) new URL(preferences.getString("oauth_token_url")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200 gives null and leaves the stored access token as it was.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				// The \A delimiter makes next() return the whole body as one token; an empty body
				// throws and is caught below.
				String accessToken = new JSONObject(scanner.useDelimiter("\\A").next()).getString(ACCESS_TOKEN);
				// commit writes synchronously, so the token is stored before it is returned; the
				// refresh token is kept unchanged.
				tokens.edit().putString(ACCESS_TOKEN, accessToken).commit();
				return accessToken;
			}
		} catch (Exception e) {
			Log.e("OAuthService", "token refresh failed", e);
			return null;
		}
	}
}
