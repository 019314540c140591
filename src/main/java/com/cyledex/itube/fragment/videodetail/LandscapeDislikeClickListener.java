/*
 * Routes a tap to the fragment's onDislikeClicked, the same method DislikeClickListener calls, so
 * both views share one dislike action.
 */
package com.cyledex.itube.fragment.videodetail;

import android.view.View;

class LandscapeDislikeClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    LandscapeDislikeClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onDislikeClicked();
    }
}
