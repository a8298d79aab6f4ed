package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap SDK's location client: the real one locates the phone (a device) through
 * the SDK's own Android-only native service. This one asks Android's LocationManager instead: each
 * startLocation reports, on the main thread, the last position known to the GPS provider, else to
 * the network provider, with error code 0; with no position (or no permission) it reports error
 * code 12 and a text. After stopLocation or onDestroy nothing more is reported.
 */
public class AMapLocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option;
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/**
	 * Reports once per call; the real client keeps locating at its option's interval until
	 * stopLocation, unless it is set to locate once.
	 */
	public void startLocation() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onLocationChanged(lastKnownLocation());
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
		listener = null;
	}

	private AMapLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location known = null;
		try {
			known = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (known == null) {
				known = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			known = null;
		}
		if (known != null) {
			return new AMapLocation(known);
		}
		AMapLocation failed = new AMapLocation("lbs");
		failed.setErrorCode(12);
		failed.setErrorInfo("缺少定位权限或无可用位置");
		return failed;
	}
}
