/*
 * Sends a tap on its view to the fragment's onLikeClicked, the same method
 * LandscapeLikeClickListener calls.
 */
package com.cyledex.itube.fragment.videodetail;

import android.view.View;

class LikeClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    LikeClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onLikeClicked();
    }
}
