/*
 * Keeps the location client running as a sticky service and turns each good fix into one report
 * line sent by a new GIDGWThread. onStartCommand builds and starts the client once, and
 * onLocationChanged sends the reports. onDestroy stops and releases the client, and a stopSelf
 * call leads there.
 */
package com.tordalia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.tordalia.app.MyApplication;
import com.tordalia.app.net.GIDGWThread;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Track upload: while the user's track-upload flag (UserPrefenrence.needGIDPost) is on, each
 * position of the phone goes to the GPS gateway as one line "imei,lat,lng,yyyy-MM-dd HH:mm:ss".
 * The flag is checked at start and on every position; once it is off the service stops itself.
 */
public class GIDPostService extends Service implements AMapLocationListener {
	private AMapLocationClient mlocationClient;
	/**
	 * Built once and reused for every report; it formats in the device's default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!MyApplication.getPref().needGIDPost) {
			stopSelf();
			// NOT_STICKY so that the system does not recreate a service that found the flag off.
			return START_NOT_STICKY;
		}
		// A second start keeps the client that is already locating.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			AMapLocationClientOption option = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			option.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(option);
			mlocationClient.startLocation();
		}
		// STICKY lets the system restart the service after it is killed, and the restart runs the
		// flag check again.
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Reads fresh preferences for each fix, so a committed change takes effect at the next
		// position.
		if (!MyApplication.getPref().needGIDPost) {
			stopSelf();
			return;
		}
		// Error code 0 means a position was found.
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			String content = MyApplication.imei + "," + amapLocation.getLatitude() + "," + amapLocation.getLongitude() + ","
					+ format.format(new Date()) + "\n";
			// Each GIDGWThread sends one report.
			new GIDGWThread().send(content);
		}
	}

	@Override
	public void onDestroy() {
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
