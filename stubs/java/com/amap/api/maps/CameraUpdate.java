package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the AMap SDK's camera change (the real SDK's map renders through Android-only native
 * libraries). It holds one of: a whole camera position, a new centre, or bounds to show; AMap
 * applies it to its current camera.
 */
public class CameraUpdate {

	private final CameraPosition position;
	private final LatLng target;
	private final LatLngBounds bounds;

	CameraUpdate(CameraPosition position, LatLng target, LatLngBounds bounds) {
		this.position = position;
		this.target = target;
		this.bounds = bounds;
	}

	/**
	 * A new centre keeps zoom and tilt. Bounds centre the camera on them; the stand-in draws
	 * nothing, so it has no screen to fit them to and also keeps zoom and tilt.
	 */
	CameraPosition apply(CameraPosition current) {
		if (position != null) {
			return position;
		}
		LatLng centre = target;
		if (bounds != null) {
			centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		}
		return new CameraPosition(centre, current.zoom, current.tilt);
	}
}
