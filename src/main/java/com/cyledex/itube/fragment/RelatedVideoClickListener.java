/*
 * Plays a tapped related video by indexing the fragment's relatedVideos with the row position, so
 * that list must match the rows shown; the activity must be a HostActivity.
 */
package com.cyledex.itube.fragment;

import android.view.View;
import android.widget.AdapterView;
import com.android2014.component.HostActivity;

class RelatedVideoClickListener implements AdapterView.OnItemClickListener {
    final VideoDetailFragment fragment;

    RelatedVideoClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((HostActivity) fragment.getActivity()).playVideo(fragment.relatedVideos.get(position));
    }
}
