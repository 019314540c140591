/*
 * Opens the channel of the video on show when its view is tapped, passing the fragment's current
 * channelId and channelName.
 */
package com.cyledex.itube.fragment;

import android.view.View;

class ChannelClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    ChannelClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openChannel(fragment.channelId, fragment.channelName);
    }
}
