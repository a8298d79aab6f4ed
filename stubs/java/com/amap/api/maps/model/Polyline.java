package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap SDK's line on the map. The real one is drawn by the SDK's Android-only
 * native renderer; this one holds a mutable list of points and the colour, and lives in its map's
 * line list until removed.
 */
public class Polyline {

	private final AMap map;
	private final List<LatLng> points;
	private final int color;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		points = new ArrayList<LatLng>(options.getPoints());
		color = options.getColor();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		map.getPolylines().remove(this);
	}
}
