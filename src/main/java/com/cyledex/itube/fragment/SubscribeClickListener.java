/*
 * Asks the fragment's host callback to toggle the channel's subscription, passing the channel id
 * and the subscribe button's current selected state.
 */
package com.cyledex.itube.fragment;

import android.view.View;

class SubscribeClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    SubscribeClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hostCallback.toggleSubscription(fragment.channelId, fragment.subscribeButton.isSelected());
    }
}
