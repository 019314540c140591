/*
 * Toggles the channel's subscription through the fragment's subscriptionHelper, passing the
 * landscape subscribe button's selected state rather than that of subscribeButton.
 */
package com.cyledex.itube.fragment.videodetail;

import android.view.View;

class LandscapeSubscribeClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    LandscapeSubscribeClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.subscriptionHelper.toggleSubscription(fragment.channelId, fragment.landscapeSubscribeButton.isSelected());
    }
}
