/*
 * Runs AdMobAdapter once on its own. It reads the server parameters from the JSON in the
 * parameters system property (a single pubid by default) and loads them into
 * PublisherServerParameters. It then requests a banner and an interstitial for a bare Robolectric
 * activity, with listeners that print each event. Finally it shows the interstitial, dismisses the
 * latest alert dialog, runs the main looper's pending work and destroys the adapter. Nothing is
 * asserted; the printed events are the result.
 */
package start;

import android.app.Activity;
import android.os.Looper;

import com.ads.mediation.adapter.AdExtras;
import com.ads.mediation.adapter.AdMobAdapter;
import com.ads.mediation.adapter.PublisherServerParameters;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plays the part of AdMob's mediation host, which can't run here: loads the server parameters
 * from {"pubid": ...} (-Dparameters=), requests a banner and an interstitial, shows the
 * interstitial and prints each event that the adapter reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationExample {

    @Test
    public void run() throws Exception {
        // A property that is not a JSON object makes the constructor throw JSONException, so the
        // run fails before any request.
        JSONObject json = new JSONObject(System.getProperty("parameters", "{\"pubid\": \"pub-example\"}"));
        Map<String, String> serverParameters = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getString turns a non-string value into its text, so {"pubid": 7} gives the
            // parameter "7".
            serverParameters.put(key, json.getString(key));
        }
        PublisherServerParameters parameters = new PublisherServerParameters();
        parameters.load(serverParameters);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMobAdapter adapter = new AdMobAdapter();
        // Each listener prefixes its lines with "banner" or "interstitial", so the two ads' events
        // can be told apart in one output. The interstitial listener has no onClick, since its
        // interface declares none.
        adapter.requestBannerAd(new MediationBannerListener() {
            public void onReceivedAd(MediationBannerAdapter<?, ?> a) { System.out.println("banner: received"); }
            public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> a, AdRequest.ErrorCode e) { System.out.println("banner: failed " + e.name()); }
            public void onPresentScreen(MediationBannerAdapter<?, ?> a) { System.out.println("banner: present screen"); }
            public void onDismissScreen(MediationBannerAdapter<?, ?> a) { System.out.println("banner: dismiss screen"); }
            public void onLeaveApplication(MediationBannerAdapter<?, ?> a) { System.out.println("banner: leave application"); }
            public void onClick(MediationBannerAdapter<?, ?> a) { System.out.println("banner: click"); }
        }, activity, parameters, AdSize.BANNER, null, new AdExtras());
        adapter.requestInterstitialAd(new MediationInterstitialListener() {
            public void onReceivedAd(MediationInterstitialAdapter<?, ?> a) { System.out.println("interstitial: received"); }
            public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> a, AdRequest.ErrorCode e) { System.out.println("interstitial: failed " + e.name()); }
            public void onPresentScreen(MediationInterstitialAdapter<?, ?> a) { System.out.println("interstitial: present screen"); }
            public void onDismissScreen(MediationInterstitialAdapter<?, ?> a) { System.out.println("interstitial: dismiss screen"); }
            public void onLeaveApplication(MediationInterstitialAdapter<?, ?> a) { System.out.println("interstitial: leave application"); }
        }, activity, parameters, null, new AdExtras());
        adapter.showInterstitial();
        // Dismissing the shown dialog lets its close be reported before the adapter is torn down;
        // if nothing was shown there is nothing to dismiss.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // Runs the tasks queued on the main looper, so callbacks posted there print before
        // destroy.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Destroy comes last, after the dialog is gone and the looper has drained.
        adapter.destroy();
    }
}
