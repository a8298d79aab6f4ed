/*
 * Sets up the process-wide state when the app starts: the device identifiers, the image loader
 * with a circular-display option, and empty containers for message counts, devices and values
 * passed between screens. Everything is static, so any class reads it through MyApplication once
 * onCreate has run; before that the containers are null. The two start methods launch the
 * message-count service and the track-upload service.
 */
package com.tordalia.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tordalia.app.model.DeviceInfo;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.service.GIDPostService;
import com.tordalia.app.service.MessageService;
import com.tordalia.app.utils.Utils;
import com.tordalia.app.widget.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The manifest's application. Holds the app-wide settings and the state the screens share.
 */
public class MyApplication extends Application {

	public static final String APP_URL = "http://api.example:19080/saasapi/saasapi";
	public static final String base_url = "http://api.example:19080";
	public static final float MAPZOOM = 16f;

	public static Context APP_CONTEXT;
	public static Resources res;
	public static String imei;
	public static String imsi;
	public static String deviceName;
	public static String smsMsg;
	public static boolean isClosedAdBottom;
	public static boolean isClosedAdTop;
	public static DisplayImageOptions circleOptions;

	public static HashMap<String, Integer> messageCounts;
	public static List<DeviceInfo> deviceList;
	public static List<List<String>> equipmentList;
	public static List<List<String>> headFaceList;

	private static HashMap<String, Object> transfer;
	private static String shopUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		APP_CONTEXT = getApplicationContext();
		imei = Utils.getIMEI(this);
		// The result of getIMSI holds the ANDROID_ID setting whenever no subscriber id can be
		// read.
		imsi = getIMSI(this);
		deviceName = Build.MODEL;
		// The shared state starts empty with each start of the application.
		messageCounts = new HashMap<String, Integer>();
		deviceList = new ArrayList<DeviceInfo>();
		transfer = new HashMap<String, Object>();
		shopUrl = null;

		// Must run before any displayImage call, such as the one in GridAdapter. circleOptions
		// caches each picture in memory and on disk and draws it through CircleBitmapDisplayer.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		circleOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
	}

	private static String getIMSI(Context context) {
		String id = null;
		// Without READ_PHONE_STATE the subscriber id is never asked for, and the ANDROID_ID
		// fallback below is used.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getSubscriberId();
			} catch (SecurityException e) {
				// Newer systems keep the subscriber id from ordinary apps.
			}
		}
		// Covers a missing permission, a refused call and an empty subscriber id alike.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * Read again on every call, so a value just committed is seen at once.
	 */
	public static UserPrefenrence getPref() {
		return new UserPrefenrence(APP_CONTEXT);
	}

	/**
	 * Sums the per-type counts that MessageService stores and skips null values; for example
	 * {"0"=2, "1"=0, "2"=5} gives 7. Needs onCreate to have run, because the map is null before
	 * that.
	 */
	public static int getMessageAllCount() {
		int count = 0;
		for (Integer value : messageCounts.values()) {
			if (value != null) {
				count += value;
			}
		}
		return count;
	}

	/**
	 * One shared map for handing objects between screens. A later put with the same key replaces
	 * the value, and a missing key reads as null. The map is emptied only when the process starts
	 * again.
	 */
	public static void putToTransfer(String key, Object value) {
		transfer.put(key, value);
	}

	public static Object getFromTransfer(String key) {
		return transfer.get(key);
	}

	public static void saveShopUrl(String url) {
		shopUrl = url;
	}

	/**
	 * Null until saveShopUrl runs in this process.
	 */
	public static String getShopUrl() {
		return shopUrl;
	}

	/**
	 * Each call delivers a new start to the running MessageService, which asks for the counts at
	 * once and restarts its timer.
	 */
	public void startMsgService() {
		startService(new Intent(this, MessageService.class));
	}

	public void startGIDPostService() {
		startService(new Intent(this, GIDPostService.class));
	}
}
