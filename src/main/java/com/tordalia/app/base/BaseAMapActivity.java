/*
 * A base activity that hosts an AMap map view and draws marker layers and paths on it. initMap
 * must run once the layout holding R.id.map is set. It wires this activity in as the map's
 * listeners and its location source. The map then calls activate, which starts the location
 * client, and each good fix updates myPos. Mark and path coordinates are converted from WGS-84 to
 * GCJ-02 before they reach the map. Each marker and its Mark are linked both ways through
 * setObject and setHolder, and all camera moves end in one changeCamera that animates or jumps
 * depending on the animated flag.
 */
package com.tordalia.app.base;

import java.util.Iterator;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.tordalia.app.MyApplication;
import com.tordalia.app.map.amap.Mark;
import com.tordalia.app.map.amap.MarkLayer;
import com.tordalia.app.map.amap.MarkLayer.PathPoint;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.findta.R;
import com.tordalia.oxygen.util.LocationConvert;
import com.tordalia.oxygen.util.LocationConvert.GeoPoint;

public class BaseAMapActivity extends BaseActivtiy implements LocationSource, AMapLocationListener, OnMapLoadedListener,
		OnMarkerClickListener, OnMapClickListener, OnCameraChangeListener, InfoWindowAdapter, OnInfoWindowClickListener{

	/**
	 * The lifecycle methods below call mapView without a null check, so initMap must run before
	 * onResume, onPause, onSaveInstanceState or onDestroy reach it.
	 */
	public MapView mapView;
	public UiSettings mUiSettings;
	public AMap aMap;

	/**
	 * This listener is set by activate and cleared by deactivate; location fixes are passed on to
	 * the map only while it is non-null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * The client is created lazily in activate, stopped and set to null in deactivate, and also
	 * destroyed in onDestroy.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * The single polyline drawn by printPath or printMarkLayer; addPath extends it, and printPath
	 * replaces it rather than stacking a new one.
	 */
	private Polyline path;
	/**
	 * The start and end markers of the printPath line, each removed before it is redrawn.
	 */
	private Marker pathStart;
	private Marker pathEnd;
	
	/**
	 * initMap sets this to true; this class only stores the value for callers.
	 */
	private boolean initMyPos;

	/**
	 * This flag picks animateCamera over moveCamera in changeCamera(CameraUpdate, callback).
	 */
	private boolean animated;

	/**
	 * The last successful location fix; it stays null until the first one arrives, and failed
	 * fixes leave it unchanged.
	 */
	private LatLng myPos;
	private String desc;

	public boolean isInitMyPos() {
		return initMyPos;
	}

	public void setInitMyPos(boolean initMyPos) {
		this.initMyPos = initMyPos;
	}

	protected void initMap(Bundle saveInstanceState){
		mapView = (MapView)findViewById(R.id.map); 
		// MapView.onCreate must get the saved state before getMap is used, and the existing aMap
		// is reused if one is already set.
		mapView.onCreate(saveInstanceState);
		if (aMap == null) {
			aMap = ((MapView)findViewById(R.id.map)).getMap();
		}
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setRotateGesturesEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapClickListener(this);
		
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationEnabled(true);
		
		aMap.setInfoWindowAdapter(this);
		aMap.setOnInfoWindowClickListener(this);
		
		// setUpMapLocation registers this activity as the location source, which is what later
		// makes the map call activate.
		setInitMyPos(true);
		setUpMapLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);

	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	protected AMap getAMap(){
		return aMap;
	}
	
	protected LatLng getMyPos() {
		return myPos;
	}
	
	
	protected String getDesc() {
		return desc;
	}

	public void changeCameraToMyPosition() {
		// Nothing happens until a first fix has set myPos; the zoom comes from
		// MyApplication.MAPZOOM and the tilt is reset to 0.
		if (myPos != null) {
			CameraPosition cp = new CameraPosition.Builder().target(myPos).zoom(MyApplication.MAPZOOM).tilt(0).build();
			changeCamera(CameraUpdateFactory.newCameraPosition(cp), null);
		}
	}

	/**
	 * Only the layer's mark map is fitted; its path points are not added to the bounds.
	 */
	public void adjustMapBy(MarkLayer markLayer) {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		// An empty layer leaves the camera unchanged; otherwise every mark is fitted with 15 dp
		// padding, where it is drawn (GCJ-02).
		if (!markLayer.getMap().isEmpty()) {
			for (Mark mark : markLayer.getMap().values()) {
				GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(mark.getLat(), mark.getLng()));
				builder.include(new LatLng(fGeo.lat, fGeo.lng));
			}
			changeCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), AndroidUtils.dip2px(this, 15)), null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The client is destroyed here too, in case deactivate was never called.
		if(null != mlocationClient){
			mlocationClient.onDestroy();
		}
	}

	protected void printMarkLayer(MarkLayer markLayer) {
		// Each map key becomes the marker title, which getPOIFromLayer later uses to find the Mark
		// again.
		for (String key : markLayer.getMap().keySet()) {
			Mark mark = markLayer.getMap().get(key);
			GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(mark.getLat(), mark.getLng()));
			LatLng latLng = new LatLng(fGeo.lat, fGeo.lng);
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title(key)
					.icon(BitmapDescriptorFactory.fromBitmap(mark.getBitmap().copy(mark.getIcon().getConfig(), mark.getIcon().isMutable()))));
			if (!mark.isStartOrEnd()) {
				// Ordinary marks are centred on their point, while start and end marks keep the
				// default anchor.
				marker.setAnchor(0.5f, 0.5f);
			}
			marker.hideInfoWindow();
			marker.setObject(mark);
			mark.setHolder(marker);
		}
		if (!markLayer.getPathLayer().isEmpty()) {
			PolylineOptions options = new PolylineOptions();
			options.color(getResources().getColor(R.color.popur));
			for (PathPoint pathPoint : markLayer.getPathLayer()) {
				GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(pathPoint.getLat(),pathPoint.getLng()));
				options.add(new LatLng(fGeo.lat, fGeo.lng));
			}
			// The line is kept in path so that addPath can extend it point by point.
			path = aMap.addPolyline(options);
		}
	}
	
	protected void addPoi(MarkLayer markLayer) {
		for (String key : markLayer.getMap().keySet()) {
			Mark mark = markLayer.getMap().get(key);
			GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(mark.getLat(), mark.getLng()));
			LatLng latLng = new LatLng(fGeo.lat, fGeo.lng);
			BitmapDescriptor bd = null;
			// A custom view takes precedence over the icon bitmap.
			if(mark.getView()!=null) {
				bd=BitmapDescriptorFactory.fromView(mark.getView());
			} else {
				bd=BitmapDescriptorFactory.fromBitmap(mark.getIcon().copy(mark.getIcon().getConfig(), mark.getIcon().isMutable()));
			}
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title(key).icon(bd));
			marker.hideInfoWindow();
			marker.setObject(mark);
			marker.setPeriod(20);
			mark.setHolder(marker);
		}
	}

	protected void addStartEndPoi(MarkLayer markLayer) {
		// The camera is fitted to all marks before any marker is added.
		adjustMapBy(markLayer);
		for (String key : markLayer.getMap().keySet()) {
			Mark mark = markLayer.getMap().get(key);
			GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(mark.getLat(), mark.getLng()));
			LatLng latLng = new LatLng(fGeo.lat, fGeo.lng);
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title(key)
					.icon(BitmapDescriptorFactory.fromBitmap(mark.getBitmap().copy(mark.getIcon().getConfig(), mark.getIcon().isMutable()))));
			// The sign of the mark's direction is flipped before rotating, so a posDirection of 90
			// becomes a rotate angle of -90.
			marker.setRotateAngle(-mark.getPosDirection());
			marker.hideInfoWindow();
			marker.setObject(mark);
			mark.setHolder(marker);
		}
	}
	
	protected void addPoiVisible(MarkLayer markLayer,boolean isVisiable) {
	    for (String key : markLayer.getMap().keySet()) {
            Mark mark = markLayer.getMap().get(key);
            // Every mark must already hold a Marker, as set by printMarkLayer, addPoi or
            // addStartEndPoi.
            Marker marker = (Marker) mark.getHolder();
            marker.setVisible(isVisiable);
        }
	}

	protected void printPath(MarkLayer markLayer) {
		adjustMapBy(markLayer);
		if (!markLayer.getPathLayer().isEmpty()) {

			PolylineOptions options = new PolylineOptions();
			options.color(Color.RED);
			Iterator<PathPoint> iterator = markLayer.getPathLayer().iterator();
			for (; iterator.hasNext();) {
				PathPoint pathPoint = iterator.next();
				GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(pathPoint.getLat(),pathPoint.getLng()));
				options.add(new LatLng(fGeo.lat, fGeo.lng));
			}
			// Removes the earlier line, like the start and end markers below.
			if (path != null) {
				path.remove();
			}
			path = aMap.addPolyline(options);

			// The first and last path points give the start and end markers; a one-point path puts
			// both on the same spot.
			PathPoint startPoint = markLayer.getPathLayer().get(0);
			PathPoint endPoint = markLayer.getPathLayer().get(markLayer.getPathLayer().size() - 1);

			// When a flag is hidden, the previous marker is neither removed nor redrawn.
			if (!markLayer.isHiddenStartFlag()) {
				if (pathStart != null) {
					pathStart.remove();
				}
				GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(startPoint.getLat(),startPoint.getLng()));
				// The start and end markers get the titles "start" and "end" and a bitmap drawn by
				// getMark from the layer's time text and drawable.
				pathStart = aMap.addMarker(new MarkerOptions().position(new LatLng(fGeo.lat, fGeo.lng)).title("start")
						.icon(BitmapDescriptorFactory.fromBitmap(getMark(markLayer.getStartTime(), (markLayer.getStartBitmap())))));
			}
			if (!markLayer.isHiddenEndFlag()) {
				if (pathEnd != null) {
					pathEnd.remove();
				}
				GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(endPoint.getLat(),endPoint.getLng()));
				pathEnd = aMap.addMarker(new MarkerOptions().position(new LatLng(fGeo.lat, fGeo.lng)).title("end")
						.icon(BitmapDescriptorFactory.fromBitmap(getMark(markLayer.getEndTime(), (markLayer.getEndBitmap())))));
			}
		}
	}

	protected boolean isPathInited() {
		return path != null;
	}

	protected void clearPath() {
		// Only path is reset to null, so afterwards isPathInited returns false and addPath refuses
		// new points.
		if (path != null) {
			path.remove();
			path = null;
		}
		if (pathEnd != null) {
			pathEnd.remove();
		}
		if (pathStart != null) {
			pathStart.remove();
		}
	}

	protected boolean addPath(PathPoint pathPoint) {
		// Returns false while no polyline is drawn: before printPath or printMarkLayer, or after
		// clearPath.
		if (path == null) {
			return false;
		} else {
			// The point is converted like the others so that it lines up with the line drawn by
			// printPath.
			GeoPoint fGeo = LocationConvert.wgs84ToGcj02(new GeoPoint(pathPoint.getLat(), pathPoint.getLng()));
			LatLng latLng = new LatLng(fGeo.lat, fGeo.lng);
			Log.i(TAG, "addPath : " + latLng);
			// getPoints hands out a copy, so the line is given the longer list back.
			List<LatLng> points = path.getPoints();
			points.add(latLng);
			path.setPoints(points);
			return true;
		}
	}

	protected Mark getPOIFromLayer(MarkLayer layer, Marker marker) {
		// The lookup works only for markers titled with a layer key; the "start" and "end" markers
		// from printPath fall outside this scheme.
		return layer.getPoi(marker.getTitle());
	}

	protected void clear(MarkLayer markLayer) {
		// Markers are removed from the map, but the holders stay set on the marks before the
		// layer's data is cleared.
		for (Mark mark : markLayer.getMap().values()) {
			// A mark with no holder has nothing on the map to remove.
			if (mark.getHolder() == null)
				continue;
			((Marker) mark.getHolder()).remove();// 去除地图上的标识点，变量不变
		}
		markLayer.clearData();// 去除markLayer数据，变量不变
	}
	
	protected void clearMarkLayer(MarkLayer markLayer) {
		// Each mark must have a holder; after removal the holder is set to null, so addPoiVisible
		// cannot be used again until the marks are re-added.
		for (String key : markLayer.getMap().keySet()) {
			Mark mark = markLayer.getMap().get(key);
			((Marker) mark.getHolder()).remove();
			mark.setHolder(null);
		}
	}
	
	protected void clearPoi(MarkLayer markLayer) {
		// This does the same as clearMarkLayer but walks the keys with an explicit iterator.
		Iterator<String> iterator = markLayer.getMap().keySet().iterator();
		while (iterator.hasNext()) {
			Mark mark = markLayer.getMap().get(iterator.next());
			((Marker) mark.getHolder()).remove();
			mark.setHolder(null);
		}
	}
	
	public Bitmap getMark(String time, int bitmap) {
		// The amap_marker layout is inflated without a parent and filled with the text and
		// drawable before being rendered to a bitmap.
		View markView = getLayoutInflater().inflate(R.layout.amap_marker, null);
		TextView title = (TextView) markView.findViewById(R.id.title);
		ImageView icon = (ImageView) markView.findViewById(R.id.icon);
		title.setText(time);
		icon.setImageResource(bitmap);
		return getViewBitmap(markView);
	}

	private static Bitmap getViewBitmap(View view) {
		// UNSPECIFIED specs let the view take its own wrapped size, and layout must follow measure
		// before the drawing cache can be built.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// The returned bitmap is the view's drawing cache, not a separate copy.
		return view.getDrawingCache();
	}
	
	protected void changeCamera(double lat, double lng) {
		changeCamera(lat, lng, null);
	}
	
	protected void changeCamera(final double lat, final double lng, final AMap.CancelableCallback callback) {
		// The current zoom is kept, so only the target and tilt change.
		float zoom = aMap.getCameraPosition().zoom;
		final CameraPosition cp = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(zoom).tilt(0).build();
		
		// The move is posted on the decor view and runs 200 ms later on the UI thread, not at
		// once.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				changeCamera(CameraUpdateFactory.newCameraPosition(cp), callback);
			}
		}, 200);
	}
	
	protected void changeCamera(double lat,double lng,float zoom) {
		changeCamera(lat, lng, zoom, null);
	}
	
	protected void changeCamera(double lat,double lng,float zoom,final AMap.CancelableCallback callback) {
		// This overload is like the one above but uses an explicit zoom instead of the current
		// one.
		final CameraPosition cp = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(zoom).tilt(0).build();
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				changeCamera(CameraUpdateFactory.newCameraPosition(cp), callback);
			}
		}, 200);
	}
	
	protected void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		if (animated) {
			// The callback is used only on the animated path; moveCamera takes none.
			aMap.animateCamera(update, 1000, callback);
		} else {
			aMap.moveCamera(update);
		}
	}
	
	@Override
	public void onMapLoaded() {
	}

	/**
	 * Returning false leaves the map's default marker-click handling in place; subclasses override
	 * these empty hooks.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		
	}
	
	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both info-window methods leaves the map to use its default window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}


	@Override
	public void onInfoWindowClick(Marker arg0) {
		
		
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMapLocation() {
		// 设置定位资源。如果不设置此定位资源则定位按钮不可点击。
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置触发定位模式。
		aMap.setMyLocationType(1);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix is handled only while the map has activated this source.
		if (mListener != null && amapLocation != null) {
			// An error code of 0 counts as success; any other code is logged with its error info,
			// and myPos keeps its last value.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				myPos = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built only once, so a second activate just swaps the listener while the
		// running client keeps reporting.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			// The client is destroyed as well as stopped, and setting it to null makes the next
			// activate build a fresh one.
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

}
