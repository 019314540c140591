/*
 * Each tap flips landscapeDescription between VISIBLE and GONE; a view in any other state,
 * INVISIBLE included, is treated as hidden and is made VISIBLE.
 */
package com.cyledex.itube.fragment.videodetail;

import android.view.View;

/**
 * Shows or hides the landscape description under the title.
 */
class LandscapeVideoTitleClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    LandscapeVideoTitleClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.landscapeDescription.setVisibility(
                fragment.landscapeDescription.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
