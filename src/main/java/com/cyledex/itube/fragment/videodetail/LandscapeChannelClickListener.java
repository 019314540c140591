/*
 * Opens the channel on a tap, with the same call and arguments as ChannelClickListener: the
 * fragment's channelId and channelTitle.
 */
package com.cyledex.itube.fragment.videodetail;

import android.view.View;

class LandscapeChannelClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    LandscapeChannelClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openChannel(fragment.channelId, fragment.channelTitle);
    }
}
