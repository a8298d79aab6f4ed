package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap SDK's line on the map. The real one is drawn by the SDK's Android-only
 * native renderer; this one holds its points and the colour, and lives in its map's line list
 * until removed. getPoints hands out a copy (the SDK does not promise that changing the returned
 * list changes the line); setPoints, as in the SDK, replaces the points.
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
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> newPoints) {
		points.clear();
		points.addAll(newPoints);
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		map.getPolylines().remove(this);
	}
}
