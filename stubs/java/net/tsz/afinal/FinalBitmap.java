/*
 * Loads images into views; create ignores context; display builds options from the stored loading
 * id, needing an ImageView.
 */
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for afinal's image loader (the afinal library is not served here). It hands the work on
 * to Universal Image Loader, which the app already uses and MyApplication initialises: the loading
 * image is shown first, then the downloaded picture.
 */
public class FinalBitmap {

	private int loadingImage;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public void display(View imageView, String uri) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage).build();
		ImageLoader.getInstance().displayImage(uri, (ImageView) imageView, options);
	}
}
