package com.cyledex.itube.fragment.videodetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
    final VideoDetailFragment fragment;

    RefreshReceiver(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    /**
     * Clears the comments and reloads from page 1, so that a newly added comment shows first.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so this receiver can share a registration with other actions.
        if (VideoDetailFragment.ACTION_REFRESH_COMMENTS.equals(intent.getAction())) {
            fragment.comments.clear();
            // Reset before showLoading, so the load it starts asks for page 1 and the cleared list
            // is refilled from the top.
            fragment.videoListLoader.setPageIndex(1);
            fragment.showLoading();
        }
    }
}
