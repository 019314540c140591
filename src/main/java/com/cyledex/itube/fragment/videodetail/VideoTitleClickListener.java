/*
 * Each tap flips portraitDescription between VISIBLE and GONE; a view in any other state,
 * INVISIBLE included, counts as hidden and is made VISIBLE.
 */
package com.cyledex.itube.fragment.videodetail;

import android.view.View;

/**
 * Shows or hides the portrait description under the title.
 */
class VideoTitleClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    VideoTitleClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.portraitDescription.setVisibility(
                fragment.portraitDescription.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
