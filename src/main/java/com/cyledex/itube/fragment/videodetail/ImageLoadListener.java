package com.cyledex.itube.fragment.videodetail;

import android.graphics.Bitmap;
import android.view.View;

import com.cyledex.itube.util.ImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ImageLoadListener extends SimpleImageLoadingListener {
    final VideoDetailFragment fragment;

    ImageLoadListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }

    /**
     * Shows a round copy of the channel thumbnail in the portrait and the landscape channel box.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // One round bitmap is made and set on both views, so the portrait and landscape channel
        // boxes always show the same image.
        Bitmap round = ImageOptions.toRoundBitmap(loadedImage);
        fragment.portraitChannelThumb.setImageBitmap(round);
        fragment.landscapeChannelThumb.setImageBitmap(round);
    }
}
