package com.amap.api.services.geocoder;

import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's geocoder: the real one asks AMap's server, which cannot be had
 * here. A reverse-geocoding question is answered later on the main thread with rCode 1000 (the
 * SDK's success code) and an address made from the queried coordinates, with no building name.
 */
public class GeocodeSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				LatLonPoint point = query.getPoint();
				RegeocodeAddress address = new RegeocodeAddress();
				address.setFormatAddress(String.format(Locale.US, "纬度%.6f,经度%.6f附近", point.getLatitude(), point.getLongitude()));
				address.setBuilding("");
				listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000);
			}
		});
	}

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
