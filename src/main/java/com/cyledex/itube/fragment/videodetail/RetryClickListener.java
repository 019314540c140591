/*
 * Retries by calling the fragment's showLoading, the same call RefreshReceiver makes after
 * clearing comments, here with no state reset first.
 */
package com.cyledex.itube.fragment.videodetail;

import android.view.View;

/**
 * Retries loading the current tab.
 */
class RetryClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    RetryClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showLoading();
    }
}
