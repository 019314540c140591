/*
 * Forwards a tap on its view to the detail fragment's rateDislike, whichever view was tapped.
 */
package com.cyledex.itube.fragment;

import android.view.View;

class DislikeClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    DislikeClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.rateDislike();
    }
}
