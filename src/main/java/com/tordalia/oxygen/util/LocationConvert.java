/*
 * wgs84ToGcj02 first lets points outside a latitude/longitude box pass unchanged. For other points
 * it evaluates two polynomial-plus-sine series on the offsets from 105, 35. It then divides their
 * results by the ellipsoid's radii of curvature at that latitude to get degree shifts. The input
 * point is never changed; a new GeoPoint always comes back.
 */
package com.tordalia.oxygen.util;

/**
 * Converts WGS-84 coordinates (GPS) to GCJ-02, the offset system that AMap and other Chinese maps
 * draw in. Uses the public conversion formula on the Krasovsky 1940 ellipsoid.
 */
public class LocationConvert {

	private static final double PI = 3.1415926535897932384626;
	// Krasovsky 1940: semi-major axis and first eccentricity squared
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static class GeoPoint {
		public double lat;
		public double lng;

		public GeoPoint(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}
	}

	/**
	 * Returns a new point in GCJ-02. Points outside China are not offset and come back unchanged.
	 */
	public static GeoPoint wgs84ToGcj02(GeoPoint p) {
		// Longitude outside 72.004 to 137.8347 or latitude outside 0.8293 to 55.8271 skips the
		// offset. A copy is still returned, so callers can change the result freely.
		if (outOfChina(p.lat, p.lng)) {
			return new GeoPoint(p.lat, p.lng);
		}
		double dLat = transformLat(p.lng - 105.0, p.lat - 35.0);
		double dLng = transformLng(p.lng - 105.0, p.lat - 35.0);
		double radLat = p.lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		// magic is 1 - e²·sin²φ, the term that both radii of curvature share.
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The meridian radius a(1-e²)/magic^1.5 turns the latitude series into degrees.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		// The prime-vertical radius a/√magic, times cos φ for the circle of the parallel, does the
		// same for longitude.
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new GeoPoint(p.lat + dLat, p.lng + dLng);
	}

	private static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	/**
	 * x and y are the longitude and latitude offsets in degrees; a point at 115, 40 comes in as x
	 * 10 and y 5.
	 */
	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
