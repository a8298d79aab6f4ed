/*
 * Holds an avatar ImageView and turns a loaded avatar into the icon of an AMap marker.
 * convertViewToBitmap loads a URL into the icon view; when loading completes the view is measured,
 * laid out and drawn to a bitmap, which becomes the icon of the Marker held by the Mark given to
 * setMark. setImage instead fills the icon straight from the image loader's memory cache.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.tordalia.app.MyApplication;
import com.tordalia.app.listener.ReBitmapListener;
import com.tordalia.app.map.amap.Mark;
import com.tordalia.findta.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

public class LocationIconView extends LinearLayout {

	private ImageView icon;
	public FinalBitmap fb;
	public ReBitmapListener listener;
	Bitmap bitmap;
	Mark mark;
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)).build();
	View view;

	public LocationIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.icon_user);
		view = LayoutInflater.from(context).inflate(R.layout.icon_image, null, false);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		icon = (ImageView) view.findViewById(R.id.icon);
	}

	public void setMark(Mark mark) {
		this.mark = mark;
	}

	public void setImage(String iconString) {

		// Reads only the memory cache, whose keys add the target size to the URI; a URI not loaded
		// yet gives a null bitmap and clears the icon.
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(iconString, ImageLoader.getInstance().getMemoryCache());
		icon.setImageBitmap(cached.isEmpty() ? null : cached.get(0));
	}

	public void setReBitListener(ReBitmapListener listener) {
		this.listener = listener;
	}

	/**
	 * setMark must be called first, because the completion callback reads mark.
	 */
	public void convertViewToBitmap(String iconString, final int index) {
		// The failure and cancel callbacks do nothing, so a failed load leaves the marker's
		// current icon in place.
		imageLoader.displayImage(iconString, icon, MyApplication.circleOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View loadedView) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
				// Render the loaded view into a bitmap and use it as the marker icon
				loadedView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// Measured with UNSPECIFIED specs so the view takes its natural size, then laid
				// out at that size, since a view that is not attached has no size of its own.
				loadedView.layout(0, 0, loadedView.getMeasuredWidth(), loadedView.getMeasuredHeight());
				loadedView.buildDrawingCache();
				// The result comes from the view's drawing cache and is also kept in the bitmap
				// field.
				bitmap = loadedView.getDrawingCache();
				Marker holder = (Marker) mark.getHolder();
				// When the Mark has no holder yet, the bitmap is built but not applied to any
				// marker.
				if (null != holder) {
					holder.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View loadedView) {

			}
		});

	}
}
