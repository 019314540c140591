package com.cyledex.itube.fragment.videodetail;

import android.view.View;
import com.cyledex.core.ServiceLocator;
import com.cyledex.itube.service.OAuthService;

/**
 * Signed out, asks to sign in; else subscribes, or unsubscribes when the button shows the subscription.
 */
class LandscapeSubscribeClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    LandscapeSubscribeClickListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    @Override
    public void onClick(View v) {
        OAuthService oauthService = (OAuthService) ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
        if (!oauthService.isLoggedIn()) {
            fragment.subscriptionHelper.showLoginRequiredDialog();
        } else if (fragment.landscapeSubscribeButton.isSelected()) {
            fragment.subscriptionHelper.unsubscribe(fragment.channelId);
        } else {
            fragment.subscriptionHelper.subscribe(fragment.channelId);
        }
    }
}
