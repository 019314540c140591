/*
 * Serves the mediation layer's banner and interstitial requests by building the ad network's
 * AdView or AdManager for the publisher id in the server parameters and starting a load at once.
 * Each request first stores the caller's listener in a package-visible field, then sets the
 * network debug flag and test mode from the extras and request, and gives the network object a
 * listener wrapper built around this adapter. showInterstitial shows an ad only after the manager
 * reports one loaded. destroy releases both network objects and drops the listeners, after which
 * getBannerView returns null and showInterstitial does nothing until a new request.
 */
package com.ads.mediation.adapter;

import android.app.Activity;
import android.view.View;

import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.AdView;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

/**
 * AdMob mediation adapter for the ad network: banners through a PrimaryAdListener and
 * interstitials through a SecondaryAdListener, for the publisher id in the server parameter
 * "pubid".
 */
public final class AdMobAdapter implements MediationBannerAdapter<AdExtras, PublisherServerParameters>,
        MediationInterstitialAdapter<AdExtras, PublisherServerParameters> {

    /**
     * Package-visible and replaced by each request; destroy sets both listeners back to null.
     */
    MediationBannerListener primaryListener;
    MediationInterstitialListener secondaryListener;

    private AdView bannerView;
    private AdManager interstitialManager;

    @Override
    public void requestBannerAd(MediationBannerListener listener, Activity activity,
            PublisherServerParameters serverParameters, AdSize adSize, MediationAdRequest mediationAdRequest,
            AdExtras extras) {
        primaryListener = listener;
        applyDebugMode(extras);
        // Test mode is on when either the request or the extras ask for it; for example, a null
        // request with extras in test mode gives true.
        bannerView = new AdView(activity, serverParameters.pubId, isTestMode(mediationAdRequest, extras));
        bannerView.setAdListener(new PrimaryAdListener(this));
        bannerView.loadNextAd();
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
            PublisherServerParameters serverParameters, MediationAdRequest mediationAdRequest, AdExtras extras) {
        secondaryListener = listener;
        applyDebugMode(extras);
        interstitialManager = new AdManager(activity, serverParameters.pubId, isTestMode(mediationAdRequest, extras));
        interstitialManager.setListener(new SecondaryAdListener(this));
        interstitialManager.requestAd();
    }

    @Override
    public void showInterstitial() {
        // With no interstitial requested yet, or an ad not loaded, the call does nothing and tells
        // no one.
        if (interstitialManager != null && interstitialManager.isAdLoaded()) {
            interstitialManager.showAd();
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.release();
            // Nulled after release so that getBannerView returns null and a second destroy skips
            // the release.
            bannerView = null;
        }
        if (interstitialManager != null) {
            interstitialManager.release();
            interstitialManager = null;
        }
        primaryListener = null;
        secondaryListener = null;
    }

    @Override
    public Class<AdExtras> getAdditionalParametersType() {
        return AdExtras.class;
    }

    @Override
    public Class<PublisherServerParameters> getServerParametersType() {
        return PublisherServerParameters.class;
    }

    private static boolean isTestMode(MediationAdRequest request, AdExtras extras) {
        // Each null argument counts as false instead of throwing.
        return (request != null && request.isTesting()) || (extras != null && extras.getTestMode());
    }

    private static void applyDebugMode(AdExtras extras) {
        // setDebug is static, so it applies to every AdManager in the process, and the last
        // request's extras decide it.
        AdManager.setDebug(extras != null && extras.getDebugMode());
    }
}
