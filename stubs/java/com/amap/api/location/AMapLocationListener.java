package com.amap.api.location;

/**
 * Stand-in for the AMap SDK's location callback (the real SDK locates through its own Android-only
 * native service); AMapLocationClient reports its fixes here.
 */
public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
