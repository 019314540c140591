/*
 * Forwards tab-bar changes to the fragment, storing the index in currentTab before calling showTab
 * so that loads started there use the new tab.
 */
package com.cyledex.itube.fragment;

import com.android2014.widget.SelectedBar;

class TabChangeListener implements SelectedBar.OnItemChangedListener {
    final VideoDetailFragment fragment;

    TabChangeListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onItemChanged(int currentTab) {
        fragment.currentTab = currentTab;
        fragment.showTab(currentTab);
    }
}
