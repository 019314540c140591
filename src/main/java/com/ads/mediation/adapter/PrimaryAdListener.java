package com.ads.mediation.adapter;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.google.ads.AdRequest;

/**
 * This class is an {@link AdListener} that simply passes all events up to
 * AdMob.
 */
class PrimaryAdListener implements AdListener {

    /**
     * The AdMob adapter that this listener is associated with.
     */
    final AdMobAdapter adapter;

    /**
     * Creates a listener associated with the given adapter.
     *
     * @param adapter The AdMob adapter.
     */
    PrimaryAdListener(AdMobAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void adClicked() {
        // The adapter's listener may be unset, so each event is dropped rather than forwarded when
        // it is null.
        if (adapter.primaryListener != null) {
            adapter.primaryListener.onClick(adapter);
        }
    }

    /**
     * Closing maps to dismiss-screen and showing to present-screen; the Ad and boolean arguments
     * are not used.
     */
    @Override
    public void adClosed(Ad ad, boolean completed) {
        if (adapter.primaryListener != null) {
            adapter.primaryListener.onDismissScreen(adapter);
        }
    }

    @Override
    public void adLoadSucceeded(Ad ad) {
        if (adapter.primaryListener != null) {
            adapter.primaryListener.onReceivedAd(adapter);
        }
    }

    @Override
    public void adShown(Ad ad, boolean succeeded) {
        if (adapter.primaryListener != null) {
            adapter.primaryListener.onPresentScreen(adapter);
        }
    }

    /**
     * A missing ad is always reported to AdMob as NO_FILL; no other error code is produced here.
     */
    @Override
    public void noAdFound() {
        if (adapter.primaryListener != null) {
            adapter.primaryListener.onFailedToReceiveAd(adapter,
                    AdRequest.ErrorCode.NO_FILL);
        }
    }
}
