/*
 * Handles the related-videos list's back-to-top button by switching the list's stack-from-bottom
 * setting on and then off again.
 */
package com.cyledex.itube.fragment;

import android.view.View;

class RelatedBackToTopListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    RelatedBackToTopListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        // Turning the setting on first makes the final false call an actual change, even when the
        // list already stacks from the top.
        if(!fragment.relatedListView.isStackFromBottom()){
            fragment.relatedListView.setStackFromBottom(true);
        }
        fragment.relatedListView.setStackFromBottom(false);
    }

}
