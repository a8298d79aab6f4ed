/*
 * Holds what one map layer draws: keyed marks, an ordered list of path points, start and end
 * times, and pictures. clearData empties both collections but keeps the times, flags and pictures.
 */
package com.tordalia.app.map.amap;

import com.tordalia.findta.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks by key, kept in the order they were added (playback steps through them), and a path with
 * its start and end labels.
 */
public class MarkLayer {

	private Map<String, Mark> map = new LinkedHashMap<String, Mark>();
	private List<PathPoint> pathLayer = new ArrayList<PathPoint>();
	private String startTime;
	private String endTime;
	private boolean hiddenStartFlag;
	private boolean hiddenEndFlag;
	/**
	 * The pictures default to the track start and end drawables, and no setter changes them.
	 */
	private int startBitmap = R.drawable.track_start;
	private int endBitmap = R.drawable.track_end;

	public Map<String, Mark> getMap() {
		// Returns the live map, so a caller that changes it changes the layer.
		return map;
	}

	public List<PathPoint> getPathLayer() {
		return pathLayer;
	}

	public Mark getPoi(String key) {
		return map.get(key);
	}

	public void addPoi(String key, Mark mark) {
		// A put on an existing key replaces the mark but keeps that key's first position in the
		// iteration order.
		map.put(key, mark);
	}

	public void addPath(PathPoint point) {
		pathLayer.add(point);
	}

	/**
	 * Empties the marks and the path; the layer itself stays in use.
	 */
	public void clearData() {
		map.clear();
		pathLayer.clear();
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isHiddenStartFlag() {
		return hiddenStartFlag;
	}

	public boolean isHiddenEndFlag() {
		return hiddenEndFlag;
	}

	public int getStartBitmap() {
		return startBitmap;
	}

	public int getEndBitmap() {
		return endBitmap;
	}

	/**
	 * A WGS-84 point of the path.
	 */
	public static class PathPoint {
		private double lat;
		private double lng;

		public PathPoint(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}
}
