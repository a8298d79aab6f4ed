package com.amap.api.maps.model;

import java.util.List;

import android.view.View;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap SDK's marker. The real one is drawn by the SDK's Android-only native map
 * renderer; this one holds its position, title, icon, object, anchor, visibility, rotation and
 * frame period, lives in its map's marker list, and keeps the view the map's InfoWindowAdapter
 * gives while its info window is shown.
 */
public class Marker {

	private final AMap map;
	private LatLng position;
	private final String title;
	private BitmapDescriptor icon;
	private Object object;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;
	private boolean visible = true;
	private float rotateAngle;
	private int period = 1;
	private View infoWindowView;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setAnchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	/**
	 * Moves the marker to the end of the map's list, which is drawn last, i.e. on top.
	 */
	public void setToTop() {
		List<Marker> markers = map.getMarkers();
		if (markers.remove(this)) {
			markers.add(this);
		}
	}

	/**
	 * Asks the map's InfoWindowAdapter for the window (getInfoWindow, else getInfoContents) and
	 * keeps it. As on the real map, only one info window is open at a time.
	 */
	public void showInfoWindow() {
		for (Marker other : map.getMarkers()) {
			if (other != this) {
				other.hideInfoWindow();
			}
		}
		AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		// With no adapter the SDK shows its default window with the title; here nothing is kept,
		// so isInfoWindowShown stays false.
		if (adapter != null) {
			View view = adapter.getInfoWindow(this);
			if (view == null) {
				view = adapter.getInfoContents(this);
			}
			infoWindowView = view;
		}
	}

	public void hideInfoWindow() {
		infoWindowView = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowView != null;
	}

	/**
	 * The view the InfoWindowAdapter gave for the open info window, or null when none is shown.
	 */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	public void remove() {
		infoWindowView = null;
		map.getMarkers().remove(this);
	}
}
