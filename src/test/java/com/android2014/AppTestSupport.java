/*
 * Base class for Robolectric tests that talk to a local YouTubeStubServer. Before each test it
 * starts the server and writes the API root, comments feed root and token URL into the app's
 * default shared preferences; after each test it stops image loading, waits for the shared
 * executor and stops the server. Subclasses shape app state with setting, signIn and preferences,
 * launch HostActivity on a served video with startApp, and let main-looper work run with idle and
 * waitFor.
 */
package com.android2014;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android2014.component.HostActivity;
import com.cyledex.core.ServiceLocator;
import com.cyledex.core.preference.PreferenceService;
import com.cyledex.itube.service.OAuthService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.youtube.YouTubeStubServer;

/**
 * Starts the YouTube server stand-in for each test and points the app's settings at it.
 */
public abstract class AppTestSupport {

    protected YouTubeStubServer server;

    @Before
    public void startServer() throws Exception {
        server = YouTubeStubServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("youtube_api_root", server.getRootUrl())
                .putString("comments_feed_root", server.getRootUrl().replaceAll("/$", ""))
                .putString("oauth_token_url", server.getTokenUrl())
                .putString("interstitial_interval", "0")
                .commit();
    }

    /** Lets the tasks still queued on the app's executor end against this test's server, and drops queued image loads. */
    @After
    public void stopServer() throws InterruptedException {
        ImageLoader.getInstance().stop();
        // The latch opens once the executor runs this task; await gives up after 15 seconds
        // without failing, and the server is stopped either way.
        CountDownLatch drained = new CountDownLatch(1);
        ServiceLocator.getInstance().getExecutor().execute(drained::countDown);
        drained.await(15, TimeUnit.SECONDS);
        server.stop();
    }

    protected void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Stores the stand-in's tokens, as signing in would. */
    protected void signIn() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE; the tokens come from the server so its token checks
        // accept them.
        RuntimeEnvironment.getApplication().getSharedPreferences(OAuthService.TOKEN_PREFS, 0).edit()
                .putString(OAuthService.ACCESS_TOKEN, server.getAccessToken())
                .putString(OAuthService.REFRESH_TOKEN, server.getRefreshToken()).commit();
    }

    protected PreferenceService preferences() {
        return new PreferenceService(RuntimeEnvironment.getApplication());
    }

    /** The Video resource of videoId as the stand-in serves it. */
    protected String videoJson(String videoId) throws Exception {
        // The "\\A" delimiter makes Scanner return the whole response as one token;
        // getJSONObject(0) throws a JSONException if the server returns no item for that id.
        try (Scanner scanner = new Scanner(new URL(server.getRootUrl() + "youtube/v3/videos?part=snippet,statistics&id=" + videoId).openStream(), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("items").getJSONObject(0).toString();
        }
    }

    /** Starts the app as the launcher does, with the detail of videoId. */
    protected ActivityController<HostActivity> startApp(String videoId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_VIDEO, videoJson(videoId));
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // the main-looper work those steps posted.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, and the condition is checked right after each idle,
        // so one that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Sleeping briefly lets background threads post their results before the looper is
            // idled again.
            Thread.sleep(20);
        }
    }
}
