package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Stand-in for the AMap SDK's factory of marker images (the real SDK is tied to its Android-only
 * native map renderer). It makes real bitmaps: from a bitmap, from a drawable resource, or by
 * drawing a view.
 */
public final class BitmapDescriptorFactory {

	private static Context context;

	private BitmapDescriptorFactory() {
	}

	/**
	 * Remembers the application context for fromResource, which takes no context of its own; the
	 * stand-in MapView calls it when it is made, as the real map hands its context to the SDK.
	 */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	/**
	 * The view is usually inflated but not laid out, so it is measured at its natural size and laid
	 * out before it is drawn.
	 */
	public static BitmapDescriptor fromView(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// A bitmap cannot be empty, so a view without size gives a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
