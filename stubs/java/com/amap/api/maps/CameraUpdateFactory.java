package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the AMap SDK's camera change factory (the real SDK's map renders through
 * Android-only native libraries). Each factory returns a CameraUpdate holding its argument.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, null, null);
	}

	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(null, target, null);
	}

	/**
	 * The padding only matters for fitting the bounds on screen, which the stand-in does not do.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, bounds);
	}
}
