/*
 * Describes one map point: its position, the bitmap to draw, labels and flags, and the marker
 * object the map attaches. The create factories set the position and icon, and everything else is
 * filled in through setters. MarkLayer stores these marks by key.
 */
package com.tordalia.app.map.amap;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One point on the map. The holder is the map marker drawn for it, set once it is on the map.
 */
public class Mark {

	private double lat;
	private double lng;
	private Bitmap icon;
	private Bitmap bitmap;
	private View view;
	private Object holder;
	private String title;
	private String time;
	private boolean startOrEnd;
	private boolean moveStation;
	private int posDirection;

	/**
	 * icon and bitmap start as the same bitmap. setBitmap changes only the drawn one, so getIcon
	 * still returns the original.
	 */
	public static Mark create(Bitmap icon, double lat, double lng) {
		Mark mark = new Mark();
		mark.icon = icon;
		mark.bitmap = icon;
		mark.lat = lat;
		mark.lng = lng;
		return mark;
	}

	/**
	 * Leaves both icon and bitmap null.
	 */
	public static Mark create(double lat, double lng) {
		return create(null, lat, lng);
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/** The bitmap the mark was created with. */
	public Bitmap getIcon() {
		return icon;
	}

	/** The bitmap drawn; the created one unless replaced. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public View getView() {
		return view;
	}

	public Object getHolder() {
		return holder;
	}

	public void setHolder(Object holder) {
		this.holder = holder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isStartOrEnd() {
		return startOrEnd;
	}

	public void setStartOrEnd(boolean startOrEnd) {
		this.startOrEnd = startOrEnd;
	}

	public void setStartEnd(boolean isStart, boolean isEnd) {
		// True when either end is set, so the mark alone cannot tell a start from an end.
		this.startOrEnd = isStart || isEnd;
	}

	/**
	 * The state as the legend names it.
	 */
	public String getMoveStation() {
		return moveStation ? "运动" : "静止";
	}

	public void setMoveStation(boolean moveStation) {
		this.moveStation = moveStation;
	}

	public int getPosDirection() {
		return posDirection;
	}

	public void setPosDirection(int posDirection) {
		this.posDirection = posDirection;
	}
}
