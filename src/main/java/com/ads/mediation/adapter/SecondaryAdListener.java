package com.ads.mediation.adapter;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.google.ads.AdRequest;

/**
 * This class is an {@link AdListener} that passes all events except clicks
 * up to AdMob.
 */
class SecondaryAdListener implements AdListener {

    /**
     * The AdMob adapter that this listener is associated with.
     */
    final AdMobAdapter adapter;

    /**
     * Creates a listener associated with the given adapter.
     *
     * @param adapter The AdMob adapter.
     */
    SecondaryAdListener(AdMobAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Unlike the primary listener, clicks stop here, so only the primary path reports them to
     * AdMob.
     */
    @Override
    public void adClicked() {
        // Clicks are not forwarded to the secondary listener.
    }

    @Override
    public void adClosed(Ad ad, boolean completed) {
        if (adapter.secondaryListener != null) {
            adapter.secondaryListener.onDismissScreen(adapter);
        }
    }

    @Override
    public void adLoadSucceeded(Ad ad) {
        if (adapter.secondaryListener != null) {
            adapter.secondaryListener.onReceivedAd(adapter);
        }
    }

    @Override
    public void adShown(Ad ad, boolean succeeded) {
        if (adapter.secondaryListener != null) {
            adapter.secondaryListener.onPresentScreen(adapter);
        }
    }

    /**
     * As with the primary listener, every missing ad becomes NO_FILL, and events are dropped while
     * secondaryListener is null.
     */
    @Override
    public void noAdFound() {
        if (adapter.secondaryListener != null) {
            adapter.secondaryListener.onFailedToReceiveAd(adapter,
                    AdRequest.ErrorCode.NO_FILL);
        }
    }
}
