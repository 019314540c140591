/*
 * Each tap flips the description view between VISIBLE and GONE; a view in any other state,
 * INVISIBLE included, counts as hidden and is made VISIBLE.
 */
package com.cyledex.itube.fragment;

import android.view.View;

/**
 * Shows or hides the description under the title.
 */
class VideoNameClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    VideoNameClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.descriptionView.setVisibility(
                fragment.descriptionView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
