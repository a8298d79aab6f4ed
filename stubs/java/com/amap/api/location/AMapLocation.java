package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap SDK's location fix: the real SDK locates the phone through its own
 * Android-only native service. This is an android.location.Location with the SDK's error code
 * (0 = success) and error text.
 */
public class AMapLocation extends Location {

	private int errorCode;
	private String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
