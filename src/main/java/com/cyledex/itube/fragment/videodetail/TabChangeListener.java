/*
 * Records the newly chosen tab in the fragment's selectedTab before calling switchTab, so the
 * stored tab already matches when switchTab runs.
 */
package com.cyledex.itube.fragment.videodetail;

import com.android2014.widget.SelectedBar;

class TabChangeListener implements SelectedBar.OnItemChangedListener {
    final VideoDetailFragment fragment;

    TabChangeListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onItemChanged(int currentTab) {
        fragment.selectedTab = currentTab;
        fragment.switchTab(currentTab);
    }
}
