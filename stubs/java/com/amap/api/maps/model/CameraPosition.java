package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's camera position (centre, zoom level, tilt). The real SDK's map needs
 * Android-only native libraries; this value type only holds what the app sets and reads.
 */
public class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;

	/**
	 * Unlike the SDK's CameraPosition, there is no bearing, so the camera is never rotated here.
	 */
	public CameraPosition(LatLng target, float zoom, float tilt) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
	}

	@Override
	public String toString() {
		return "target: " + target + ", zoom: " + zoom + ", tilt: " + tilt;
	}

	public static class Builder {

		private LatLng target;
		private float zoom;
		private float tilt;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, tilt);
		}
	}
}
