/*
 * Image-loader callback for the channel thumbnail: once the bitmap arrives, it is drawn into the
 * target view in rounded form instead of as loaded.
 */
package com.cyledex.itube.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cyledex.itube.util.ImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class CoverImageLoadingListener extends SimpleImageLoadingListener{
    final VideoDetailFragment fragment;

    CoverImageLoadingListener(VideoDetailFragment videoDetailFragment){
        super();
        fragment = videoDetailFragment;
    }
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The view must be an ImageView; showChannel passes channelThumb, so the cast holds there.
        // All other loading events keep the base class behaviour.
        ImageView imageView = (ImageView) view;
        imageView.setImageBitmap(ImageOptions.toRoundBitmap(loadedImage));
    }

}
