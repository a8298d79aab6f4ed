package com.amap.api.location;

/**
 * Stand-in for the AMap SDK's location settings (the real SDK locates through its own Android-only
 * native service). It holds the mode; the stand-in client always asks Android for GPS, then network.
 */
public class AMapLocationClientOption {

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	/**
	 * The SDK's own names ("Hight" is its spelling).
	 */
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}
}
