package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's geographic point (GCJ-02 degrees). The real SDK cannot run here
 * because its map renders through Android-only native libraries; this value type only holds the
 * two coordinates the app reads.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Unlike the SDK's LatLng, equals here stays identity, not coordinate equality.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
