package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's map controls settings (the real SDK's map renders through
 * Android-only native libraries and has on-screen controls; this one draws none and only holds the
 * switches, with the SDK's defaults).
 */
public class UiSettings {

	private boolean myLocationButtonEnabled;
	private boolean rotateGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
