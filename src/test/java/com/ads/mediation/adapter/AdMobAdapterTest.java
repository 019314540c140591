/*
 * Runs AdMobAdapter under Robolectric with two recording listeners and checks which mediation
 * callbacks reach the app for banner and interstitial requests. Every listener method appends a
 * short label to the shared events list, so each test compares that list with the exact ordered
 * callbacks it expects. The pubId helper builds the server parameters, and an empty id is shown to
 * give NO_FILL for both formats. Null listeners and a destroyed adapter are shown to drop every
 * event.
 */
package com.ads.mediation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobAdapterTest {

    /**
     * JUnit makes a new instance for each test, so the activity, adapter and events list are fresh
     * every time and no event carries over between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdMobAdapter adapter = new AdMobAdapter();
    private final List<String> events = new ArrayList<>();

    /**
     * A failure records "banner " plus the error code's name, for example "banner NO_FILL", which
     * is what noAdIsNoFill compares against.
     */
    private final MediationBannerListener bannerListener = new MediationBannerListener() {
        public void onReceivedAd(MediationBannerAdapter<?, ?> a) { events.add("banner received"); }
        public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> a, AdRequest.ErrorCode e) { events.add("banner " + e.name()); }
        public void onPresentScreen(MediationBannerAdapter<?, ?> a) { events.add("banner present"); }
        public void onDismissScreen(MediationBannerAdapter<?, ?> a) { events.add("banner dismiss"); }
        public void onLeaveApplication(MediationBannerAdapter<?, ?> a) { events.add("banner leave"); }
        public void onClick(MediationBannerAdapter<?, ?> a) { events.add("banner click"); }
    };

    /**
     * This listener declares no onClick, so a click forwarded by the secondary listener has
     * nowhere to be recorded; the interstitial test relies on that.
     */
    private final MediationInterstitialListener interstitialListener = new MediationInterstitialListener() {
        public void onReceivedAd(MediationInterstitialAdapter<?, ?> a) { events.add("interstitial received"); }
        public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> a, AdRequest.ErrorCode e) { events.add("interstitial " + e.name()); }
        public void onPresentScreen(MediationInterstitialAdapter<?, ?> a) { events.add("interstitial present"); }
        public void onDismissScreen(MediationInterstitialAdapter<?, ?> a) { events.add("interstitial dismiss"); }
        public void onLeaveApplication(MediationInterstitialAdapter<?, ?> a) { events.add("interstitial leave"); }
    };

    /**
     * Builds parameters holding only the "pubid" entry, loaded through the same load call the
     * mediation layer uses for server parameters.
     */
    private static PublisherServerParameters pubId(String pubId) throws Exception {
        PublisherServerParameters parameters = new PublisherServerParameters();
        parameters.load(Collections.singletonMap("pubid", pubId));
        return parameters;
    }

    @Test
    public void bannerEventsAndClicksReachThePrimaryListener() throws Exception {
        // The expected list puts "banner received" before the click, so the banner ad must be
        // delivered within requestBannerAd itself.
        adapter.requestBannerAd(bannerListener, activity, pubId("pub-1"), AdSize.BANNER, null, new AdExtras());
        adapter.getBannerView().performClick();
        assertEquals(List.of("banner received", "banner click"), events);
    }

    @Test
    public void interstitialEventsButNotClicksReachTheSecondaryListener() throws Exception {
        adapter.requestInterstitialAd(interstitialListener, activity, pubId("pub-1"), null, new AdExtras());
        adapter.showInterstitial();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The click goes through a new SecondaryAdListener bound to the same adapter, and the
        // expected list shows it produces no event.
        new SecondaryAdListener(adapter).adClicked();
        dialog.dismiss();
        // The dismiss callback is only seen after idling the main looper, so it is delivered
        // through posted work rather than inside dismiss().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("interstitial received", "interstitial present", "interstitial dismiss"), events);
    }

    @Test
    public void noAdIsNoFill() throws Exception {
        // Null extras are accepted, and with an empty publisher id each request reports NO_FILL
        // once, in request order.
        adapter.requestBannerAd(bannerListener, activity, pubId(""), AdSize.BANNER, null, null);
        adapter.requestInterstitialAd(interstitialListener, activity, pubId(""), null, null);
        assertEquals(List.of("banner NO_FILL", "interstitial NO_FILL"), events);
    }

    @Test
    public void eventsAreDroppedWhileTheListenersAreUnset() throws Exception {
        AdExtras extras = new AdExtras();
        extras.setTestMode(true);
        // Test mode is on and the listener is null, so the received and click events of this
        // banner have no listener to reach.
        adapter.requestBannerAd(null, activity, pubId("pub-1"), AdSize.BANNER, null, extras);
        adapter.getBannerView().performClick();
        // After destroy, callbacks from new primary and secondary listeners are still dropped, and
        // the banner view reads back as null.
        adapter.destroy();
        new PrimaryAdListener(adapter).noAdFound();
        new SecondaryAdListener(adapter).adLoadSucceeded(null);
        assertEquals(Collections.emptyList(), events);
        assertNull(adapter.getBannerView());
    }
}
