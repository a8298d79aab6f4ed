package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap SDK's source of the "my location" dot. The real SDK cannot run here (its map
 * renders through Android-only native libraries); the interface is the same: the map activates the
 * source with a listener the source feeds with locations.
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	public interface OnLocationChangedListener {

		void onLocationChanged(Location location);
	}
}
