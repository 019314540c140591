/*
 * Routes a tap to the fragment's onLikeClicked, the same method LikeClickListener calls, so both
 * views share one like action.
 */
package com.cyledex.itube.fragment.videodetail;

import android.view.View;

class LandscapeLikeClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    LandscapeLikeClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onLikeClicked();
    }
}
