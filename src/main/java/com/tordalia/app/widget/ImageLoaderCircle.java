/*
 * ImageLoader subclass whose three-argument displayImage forwards with null options, so the loader
 * falls back to its configured default display options.
 */
package com.tordalia.app.widget;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderCircle extends ImageLoader {

	@Override
	public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		displayImage(uri, imageView, null, listener);
	}

}
