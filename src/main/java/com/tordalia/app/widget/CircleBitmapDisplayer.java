/*
 * Plugs into Universal Image Loader as a BitmapDisplayer. Each loaded bitmap is cropped to its
 * centred square and masked to a circle, and the new bitmap is set on the target view.
 */
package com.tordalia.app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a bitmap cut to a circle: the largest centred circle of the picture.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(getRoundedCornerBitmap(bitmap));
	}

	/**
	 * Returns a new square bitmap holding the centred circle of the given one; outside the circle
	 * it is transparent.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// ARGB_8888 has an alpha channel, so the corners outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// Only the pixels under the circle just drawn keep the picture.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The offsets pick the centre square. A 200×100 bitmap gives side 100, left 50 and top 0,
		// so source columns 50 to 150 fill the output.
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}
}
