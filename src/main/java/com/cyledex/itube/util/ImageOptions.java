/*
 * Image helpers: display options for the image loader that fall back to one drawable, and a
 * routine that crops a bitmap to a circle.
 */
package com.cyledex.itube.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

	/** Shows resId while loading, for an empty URI and when loading fails. */
	public static DisplayImageOptions forDefaultImage(int resId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).build();
	}

	/** A round copy of the bitmap's centred square. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Paints an opaque circle first; SRC_IN then keeps the bitmap's pixels only where that
		// circle is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Offsets centre the source: a 200x100 bitmap gives size 100 and is drawn at x -50, y 0,
		// so its middle square fills the circle.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}
}
