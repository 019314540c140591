/*
 * Answers each interstitial callback event, closed, load result and shown, with an empty body, so
 * none of them changes the fragment it holds.
 */
package com.cyledex.itube.fragment.videodetail;

import com.cyledex.itube.service.InterstitialAdService;

class AdLoadListener implements InterstitialAdService.InterstitialAdCallback {
    final VideoDetailFragment fragment;

    AdLoadListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onAdClosed() {}

    @Override
    public void onLoadResult(boolean load) {}

    @Override
    public void onAdShown() {}
}
