/*
 * Broadcast receiver, registered by the fragment in onCreate, that restarts the comment list from
 * its first page when the refresh-comments action arrives.
 */
package com.cyledex.itube.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver{
    final VideoDetailFragment fragment;

    RefreshReceiver(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (VideoDetailFragment.REFRESH_COMMENTS_ACTION.equals(intent.getAction())) {
            // Clearing and notifying before the reload empties the visible list at once, and page
            // index 1 makes the next comment request start over from the beginning.
            fragment.comments.clear();
            fragment.commentAdapter.notifyDataSetChanged();
            fragment.videoListLoader.setPageIndex(1);
            fragment.showLoading();
        }
    }
}
