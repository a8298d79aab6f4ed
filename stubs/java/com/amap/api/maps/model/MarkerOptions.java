package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's marker options (the real SDK's map renders through Android-only
 * native libraries). It holds what the app sets; AMap.addMarker copies it into a Marker.
 */
public class MarkerOptions {

	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private int infoWindowOffsetX;
	private int infoWindowOffsetY;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * Unlike the SDK, the offset is kept but never moves any info window.
	 */
	public MarkerOptions setInfoWindowOffset(int offsetX, int offsetY) {
		infoWindowOffsetX = offsetX;
		infoWindowOffsetY = offsetY;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
