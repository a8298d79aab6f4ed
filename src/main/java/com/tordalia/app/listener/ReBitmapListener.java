/*
 * Callback handing back either a map Marker or a Bitmap, each with a choseFace value.
 */
package com.tordalia.app.listener;

import android.graphics.Bitmap;

import com.amap.api.maps.model.Marker;

/**
 * 返回marker对象
 */
public interface ReBitmapListener {

	void reMarker(Marker marker, int choseFace);

	void reBit(Bitmap bt, int choseFace);
}
