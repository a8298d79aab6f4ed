package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

/**
 * Stand-in for the AMap SDK's map view: the real one renders through Android-only native libraries.
 * This is a plain, empty FrameLayout holding one in-memory AMap. The lifecycle calls the activity
 * forwards do nothing; once the view is first laid out, the map reports that it has loaded.
 */
public class MapView extends FrameLayout {

	private final AMap map = new AMap();
	private boolean laidOut;

	public MapView(Context context) {
		super(context);
		BitmapDescriptorFactory.init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		BitmapDescriptorFactory.init(context);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!laidOut) {
			laidOut = true;
			// Posted, as the real map reports loading after its first frame, not inside layout.
			post(new Runnable() {
				@Override
				public void run() {
					map.mapLoaded();
				}
			});
		}
	}
}
