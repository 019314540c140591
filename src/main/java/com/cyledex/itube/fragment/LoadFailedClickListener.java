/*
 * Tap handler for the load-failed message that retries by calling showLoading, which reloads the
 * list for the fragment's current tab.
 */
package com.cyledex.itube.fragment;

import android.view.View;

class LoadFailedClickListener implements View.OnClickListener{
    final VideoDetailFragment fragment;

    LoadFailedClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showLoading();
    }
}
