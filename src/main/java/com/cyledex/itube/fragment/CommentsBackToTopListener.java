/*
 * Handles the comments list's back-to-top button by switching the list's stack-from-bottom setting
 * on and then off again.
 */
package com.cyledex.itube.fragment;

import android.view.View;

class CommentsBackToTopListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    CommentsBackToTopListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick (View v) {
        // Turning the setting on first makes the final false call an actual change, even when the
        // list already stacks from the top.
        if(!fragment.commentListView.isStackFromBottom()){
            fragment.commentListView.setStackFromBottom(true);
        }
        fragment.commentListView.setStackFromBottom(false);
    }

}
