/*
 * Robolectric tests cover the main menu group, the home map with its device markers and footer,
 * the day track on the history screen, and its playback. A test seeds Backend, signs in, starts
 * the group or a map screen, waits for replies with await, and reads the map back through aMap's
 * markers, polylines and camera. Time is driven by hand with idle, which advances the main
 * looper's clock, so menu delays, double-back timing and playback steps are checked without real
 * waiting. Positions are expected in GCJ-02, computed with the same conversion the app uses. The
 * static helpers are shared with DeviceJobsTest.
 */
package com.tordalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.edmodo.rangebar.RangeBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tordalia.app.activity.DeviceAddActivity;
import com.tordalia.app.activity.HistoryActivity;
import com.tordalia.app.activity.HistoryPlayActivity;
import com.tordalia.app.activity.MainHomeActivity;
import com.tordalia.app.activity.SplashActivity;
import com.tordalia.app.base.BaseAMapActivity;
import com.tordalia.app.map.amap.Mark;
import com.tordalia.app.map.amap.MarkLayer;
import com.tordalia.app.ui.home.MainActivityGroup;
import com.tordalia.app.ui.home.SlideItems;
import com.tordalia.app.ui.home.SlideMenuItem;
import com.tordalia.app.utils.TimeUtil;
import com.tordalia.app.widget.LocationIconView;
import com.tordalia.findta.R;
import com.tordalia.oxygen.util.LocationConvert;
import com.tordalia.oxygen.widget.HorizontalListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import replacement.Backend;

public class MapJobsTest extends AppTestCase {

	/**
	 * Serial of the device bound to the demo account that most tests here sign in as.
	 */
	private static final String DEMO = "860000000000001";

	@Test
	public void mainMenuOpensItsScreens() {
		// The init reply must be loaded first, since its values feed the menu rows used below.
		loadInit();
		signIn("12345678901", "000000");
		MainActivityGroup group = startGroup();
		ListView menu = (ListView) group.findViewById(R.id.menulistview);
		// The menu rows are tapped only after the shop address has loaded, because the shop row is
		// checked below.
		await("shop url", () -> MyApplication.getShopUrl() != null);
		assertEquals("com.tordalia.app.activity.DeviceManagerActivity", open(group, menu, SlideItems.SHEBEI));
		assertEquals("com.tordalia.app.activity.FuWuWeb", open(group, menu, SlideItems.FUWU));
		assertEquals("com.tordalia.app.activity.HelpActivity", open(group, menu, SlideItems.BANGZHU));
		assertEquals("com.tordalia.app.activity.DeviceIconActivity", open(group, menu, SlideItems.SHEICON));
		assertEquals("com.tordalia.app.activity.ShopWebActivity", open(group, menu, SlideItems.SHOP));
		assertNull(open(group, menu, SlideItems.SHOUYE));
		// This row starts no screen of the app. Its chooser, still queued because open only peeks,
		// is read next and carries MyApplication.smsMsg as its shared text.
		assertNull(open(group, menu, SlideItems.HAOYOU));
		Intent chooser = shadowOf(group).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(MyApplication.smsMsg, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
		group.findViewById(R.id.buyBtn).performClick();
		assertEquals("com.tordalia.app.activity.DeviceBuyActivity", shadowOf(group).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuRulesUploadPromptLogoutAndBack() {
		Backend.addUser("13900000002", "abc123");
		signIn("13900000002", "abc123");
		MainActivityGroup group = startGroup();
		ListView menu = (ListView) group.findViewById(R.id.menulistview);
		// The add-device prompt (no devices) may come before or after the upload prompt.
		AlertDialog[] shown = new AlertDialog[1];
		// A lambda cannot assign a local variable, so the found dialog is kept in a one-element
		// array. It is picked by its message among all dialogs shown, whatever their order.
		await("upload prompt", () -> (shown[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "是否开启手机轨迹上传？".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().orElse(null)) != null);
		AlertDialog prompt = shown[0];
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the service start is recorded before it is checked.
		idle(0);
		assertTrue(startedService("com.tordalia.app.service.GIDPostService"));
		// Accepting the prompt turns upload on and marks the first open as done, so the prompt is
		// not shown again.
		assertTrue(MyApplication.getPref().needGIDPost);
		assertFalse(MyApplication.getPref().isFirstOpen);

		assertEquals("com.tordalia.app.activity.FixPwdActivity", open(group, menu, SlideItems.XIUGAIMIMA));
		signIn("12345678901", "000000");
		// The same row starts nothing for the demo account and shows a refusal toast instead.
		assertNull(open(group, menu, SlideItems.XIUGAIMIMA));
		assertEquals("演示账号不允许修改密码", latestToast());

		assertNull(open(group, menu, SlideItems.TUICHU));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出当前账号吗？", text(ask.findViewById(R.id.of_dialog_message), 0));
		ask.findViewById(R.id.of_dialog_ok).performClick();
		Intent login = shadowOf(group).getNextStartedActivity();
		assertEquals("com.tordalia.app.activity.LoginActivity", login.getComponent().getClassName());
		// Sign-out starts the login screen in a new task.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Without this wait the menu would still close after the earlier row tap and upset the
		// back checks.
		idle(600);// the menu closes 500 ms after a row opened a screen
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back opens the sliding menu. The second, with the menu open, only arms the
		// exit with a toast.
		group.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(group.getSlidingMenu().isMenuShowing());
		group.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", latestToast());
		// The exit is armed for less than 2.1 s, so the press after this wait only arms it again.
		// The next press, right after it, kills the process.
		idle(2100);
		group.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		group.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void mapShowsTheBoundDevices() {
		signIn("12345678901", "000000");
		MainHomeActivity home = home(startGroup());
		// The info window opens on its own once the marker is placed, so the await waits for both.
		await("device marker", () -> home.aMap.getMarkers().size() == 1 && home.aMap.getMarkers().get(0).isInfoWindowShown());
		Backend.Device demo = Backend.device(DEMO);
		Backend.Position last = demo.last();
		Marker marker = home.aMap.getMarkers().get(0);
		View window = marker.getInfoWindowView();
		assertEquals(last.power + "%", text(window, R.id.txt_batter));
		// The info window shows the stored time cut to characters 5 to 16: for a time in the form
		// yyyy-MM-dd HH:mm:ss, that gives MM-dd HH:mm.
		assertEquals(last.time.substring(5, 16) + "\nGPS定位", text(window, R.id.timeLocation));
		// The camera is expected at zoom 19 and centred on the marker.
		assertEquals(19f, home.aMap.getCameraPosition().zoom, 0);
		assertEquals(marker.getPosition().latitude, home.aMap.getCameraPosition().target.latitude, 1e-9);

		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.deviceListView);
		assertEquals(1, strip.getAdapter().getCount());
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		// Tapping the strip fills the footer. The address text is awaited because it comes later
		// than the time.
		await("address", () -> text(home, R.id.tv_address).startsWith("纬度"));
		assertEquals(last.time.substring(5, 16) + "  GPS定位", text(home, R.id.tv_time));

		// A fresh position with power -1, stamped now, is added, and the refresh button must pick
		// it up.
		Backend.putPosition(DEMO, 22.55, 114.07, -1, TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
		home.findViewById(R.id.iv_refresh_location).performClick();
		// Unlike above, the expected footer time is the whole stored time string.
		await("new position", () -> text(home, R.id.tv_time).equals(demo.last().time + "  GPS定位"));
	}

	@Test
	public void mapMarkerTapAddDialogMailAndMyPosition() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(23.1291);
		phone.setLongitude(113.2644);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
		signIn("12345678901", "000000");
		MainHomeActivity home = home(startGroup());
		await("device marker", () -> home.aMap.getMarkers().size() == 1 && home.aMap.getMarkers().get(0).isInfoWindowShown());
		Marker marker = home.aMap.getMarkers().get(0);
		// A map tap hides both the info window and the footer. A marker tap brings the footer back
		// with the device's time.
		home.onMapClick(marker.getPosition());
		assertFalse(marker.isInfoWindowShown());
		assertEquals(View.GONE, home.findViewById(R.id.ll_foot).getVisibility());
		home.onMarkerClick(marker);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_foot).getVisibility());
		assertTrue(text(home, R.id.tv_time).endsWith("  GPS定位"));

		home.findViewById(R.id.addBtn).performClick();
		// Item 1 of the add dialog is the phone form and item 0 the device form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("com.tordalia.app.activity.PhoneAddActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.addBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("com.tordalia.app.activity.DeviceAddActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		View mail = home.findViewById(R.id.actionbar_right_ibtn);
		// The mail button's icon changes to tips_email once the unread-mail reply arrives.
		await("unread mail", () -> shadowOf(((android.widget.ImageView) mail).getDrawable()).getCreatedFromResId() == R.drawable.tips_email);
		mail.performClick();
		assertEquals("com.tordalia.app.activity.MessageListActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A null device centres the camera on the phone's last known fix. The raw value matches to
		// 1e-9, so that fix is used unconverted.
		home.onClickDevice(null);
		assertEquals(23.1291, home.aMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(113.2644, home.aMap.getCameraPosition().target.longitude, 1e-9);
		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.deviceListView);
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		// The camera moves back to the device only after posted work runs.
		idle(200);
		assertEquals(marker.getPosition().longitude, home.aMap.getCameraPosition().target.longitude, 1e-9);
		assertTrue(marker.isInfoWindowShown());
	}

	@Test
	public void mapChoiceWithAnUnplacedFirstDeviceOutlastsAReloadAndAShorterOneChoosesTheFirst() {
		String userId = Backend.addUser("13900000010", "abc123");
		Backend.addDevice(userId, "861000000000001", "新表", "2");
		Backend.addDevice(userId, "861000000000002", "书包", "2");
		Backend.addDevice(userId, "861000000000003", "小车", "2");
		Backend.putPosition("861000000000002", 22.54, 114.05, 80, day(0) + " 08:00:00");
		Backend.putPosition("861000000000003", 22.60, 114.10, 80, day(0) + " 09:00:00");
		signIn("13900000010", "abc123");
		MainHomeActivity home = home(startGroup());
		await("device markers", () -> home.aMap.getMarkers().size() == 2);
		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.deviceListView);
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		await("address", () -> text(home, R.id.tv_address).startsWith("纬度"));
		Marker bag = marker(home, "861000000000002");
		// The bag's info window shows a short address starting with 纬度 once the address reply
		// arrives.
		await("short address", () -> bag.isInfoWindowShown() && text(bag.getInfoWindowView(), R.id.addText).startsWith("纬度"));

		Marker car = marker(home, "861000000000003");
		home.onMapClick(bag.getPosition());
		home.onMarkerClick(car);
		// The car is chosen by a marker tap after a map tap has cleared the bag. The reload must
		// keep the car chosen, with its info window open and the camera on it.
		home.queryUserBindDeviceList();
		await("the car after the reload", () -> car.isInfoWindowShown()
				&& home.aMap.getCameraPosition().target.latitude == car.getPosition().latitude);
		assertEquals("小车", text(home, R.id.actionbar_title));

		// A reload with fewer devices than the chosen position starts over at the first device.
		Backend.user("13900000010").devices.remove("861000000000003");
		home.queryUserBindDeviceList();
		// The chosen position 2 is past the end of a two-device list, so the choice falls back to
		// index 0, the first device, whose name becomes the title.
		await("the first device", () -> strip.getAdapter().getCount() == 2 && text(home, R.id.actionbar_title).equals("新表"));
	}

	@Test
	public void accountWithoutDevicesGetsTheAddPrompt() {
		Backend.addUser("13900000004", "abc123");
		signIn("13900000004", "abc123");
		MainHomeActivity home = home(startGroup());
		// Waits for the dialog that has a message view; the upload prompt may show too.
		await("add prompt", () -> addPrompt() != null);
		Dialog prompt = addPrompt();
		assertEquals("您当前没有添加设备，是否要添加？", text(prompt.findViewById(R.id.message), 0));
		prompt.findViewById(R.id.btn_ok).performClick();
		Intent add = shadowOf(home).getNextStartedActivity();
		assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
		// The add form is told it was opened from the map by the isFromMap extra.
		assertTrue(add.getBooleanExtra("isFromMap", false));
		assertFalse(prompt.isShowing());
	}

	@Test
	public void historyShowsTheDayTrack() {
		signIn("12345678901", "000000");
		MainHomeActivity home = home(startGroup());
		await("device marker", () -> home.aMap.getMarkers().size() == 1);
		LatLng device = home.aMap.getMarkers().get(0).getPosition();
		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.deviceListView);
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		home.findViewById(R.id.ll_history).performClick();
		HistoryActivity history = start(HistoryActivity.class, shadowOf(home).getNextStartedActivity());
		// The demo device's day track yields 14 markers.
		await("day track", () -> history.aMap.getMarkers().size() == 14);
		View stations = history.findViewById(R.id.fifter);
		((android.view.ViewGroup) stations.getParent()).getChildAt(1).performClick();
		idle(200);
		assertEquals(device.latitude, history.aMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(device.longitude, history.aMap.getCameraPosition().target.longitude, 1e-9);
		assertEquals(2, visibleStations(history));
		stations.performClick();
		// The station toggle flips the two station markers between hidden and shown.
		assertEquals(0, visibleStations(history));
		stations.performClick();
		assertEquals(2, visibleStations(history));
		((RangeBar) history.findViewById(R.id.rangebar1)).setThumbIndices(0, 24);
		// Changing the hour range keeps the stations' current visibility. Only the toggle changes
		// it.
		assertEquals(2, visibleStations(history));
		stations.performClick();
		assertEquals(0, visibleStations(history));

		String today = text(history, R.id.date);
		history.findViewById(R.id.pick_previous_image).performClick();
		awaitToast("此时间段未查询到设备轨迹");
		// The previous day has no track, so a toast is shown and every marker is cleared.
		assertEquals(0, history.aMap.getMarkers().size());
		history.findViewById(R.id.pick_next_image).performClick();
		await("today again", () -> history.aMap.getMarkers().size() == 14);
		assertEquals(today, text(history, R.id.date));
		history.findViewById(R.id.pick_next_image).performClick();
		// Tomorrow is refused before any query. The date text and the 14 markers stay as they
		// were.
		assertEquals("查询时间不能超出当前日期！", latestToast());
		assertEquals(today, text(history, R.id.date));
		assertEquals(14, history.aMap.getMarkers().size());

		history.mActionBar.getRightButton().performClick();
		assertEquals(HistoryPlayActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyLineModeHourRangeAndDatePicker() {
		Backend.Device car = ownDevice();
		HistoryActivity history = start(HistoryActivity.class, new Intent().putExtra("deviceId", car.imei));
		// The four seeded fixes give 6 markers. The first marker is the first fix converted to
		// GCJ-02.
		await("point track", () -> history.aMap.getMarkers().size() == 6);
		LocationConvert.GeoPoint first = LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(22.54, 114.05));
		assertAt(first.lat, first.lng, history.aMap.getMarkers().get(0), 1e-5);
		RangeBar hours = (RangeBar) history.findViewById(R.id.rangebar1);
		hours.setThumbIndices(9, 11);
		// 08:05 and 13:15 fall outside 09:00–11:00, so two markers drop and 6 becomes 4.
		assertEquals(4, history.aMap.getMarkers().size());
		assertEquals("09:00", text(history, R.id.leftIndexValue));
		assertEquals("11:00", text(history, R.id.rightIndexValue));
		hours.setThumbIndices(0, 24);

		// Changed only in Backend. The day is stepped back and forth so the track is queried again
		// with the new setting.
		car.lineSupport = "1";
		history.findViewById(R.id.pick_previous_image).performClick();
		history.findViewById(R.id.pick_next_image).performClick();
		await("line track", () -> history.aMap.getPolylines().size() == 1);
		assertEquals(4, history.aMap.getPolylines().get(0).getPoints().size());
		assertEquals(View.GONE, history.findViewById(R.id.fifter).getVisibility());
		// In line mode only the first and last markers are flagged as start or end.
		assertEquals(Arrays.asList(true, false, false, true), startOrEnd(history));
		LatLng start = history.aMap.getPolylines().get(0).getPoints().get(0);
		assertAt(start.latitude, start.longitude, history.aMap.getMarkers().get(0), 1e-9);
		hours.setThumbIndices(9, 24);
		// From hour 9 on, the 08:05 point drops, so 4 line points become 3.
		assertEquals(3, history.aMap.getPolylines().get(0).getPoints().size());

		String yesterday = day(-1);
		Backend.putPosition(car.imei, 22.6, 114.1, -1, yesterday + " 12:00:00");
		history.findViewById(R.id.date).performClick();
		// A date after today is refused, and the line drawn before stays as it was.
		pickDate(day(1));
		assertEquals("查询时间不能超出当前日期！", latestToast());
		assertEquals(3, history.aMap.getPolylines().get(0).getPoints().size());
		history.findViewById(R.id.date).performClick();
		pickDate(yesterday);
		assertEquals(yesterday, text(history, R.id.date));
		// Yesterday holds the one fix added above, so the line has a single point.
		await("yesterday", () -> history.aMap.getPolylines().size() == 1 && history.aMap.getPolylines().get(0).getPoints().size() == 1);
	}

	@Test
	public void playbackStepsThroughThePoints() {
		HistoryPlayActivity play = openPlayback();
		List<Marker> marks = new ArrayList<Marker>(play.aMap.getMarkers());
		assertEquals(12, marks.size());

		View button = play.findViewById(R.id.playButton);
		button.performClick();
		List<String> shown = new ArrayList<String>();
		// Samples every 500 ms for 15 s and records each new time shown. Repeats of the same point
		// are dropped, so the list follows the playback order.
		for (int i = 0; i < 30; i++) {
			idle(500);
			String time = shownTime(play);
			if (time != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(time))) {
				shown.add(time);
			}
		}
		List<String> times = new ArrayList<String>();
		for (Marker m : marks) {
			times.add(((Mark) m.getObject()).getTime());
		}
		// Every marker is shown once, in marker order.
		assertEquals(times, shown);

		button.performClick();
		idle(1600);
		String paused = shownTime(play);
		button.performClick();
		idle(3000);
		// The time read just before the second tap stays for 3 s, so that tap pauses the playback.
		assertEquals(paused, shownTime(play));

		((SeekBar) play.findViewById(R.id.seekBar)).setProgress(5);
		// Progress is one-based: progress 5 shows point index 4 and centres the camera there.
		assertEquals(times.get(4), shownTime(play));
		assertEquals(marks.get(4).getPosition().latitude, play.aMap.getCameraPosition().target.latitude, 1e-9);
	}

	/*************************** helpers ***************************/

	static MainActivityGroup startGroup() {
		return start(MainActivityGroup.class);
	}

	/**
	 * Clearing the list first makes the await wait for a fresh init reply and not pass on an
	 * earlier one.
	 */
	static void loadInit() {
		MyApplication.equipmentList = null;
		start(SplashActivity.class);
		await("zhaoTaInit", () -> MyApplication.equipmentList != null);
	}

	/** Taps the menu row of the item; returns the class of the screen it started, or null. */
	static String open(MainActivityGroup group, ListView menu, SlideMenuItem item) {
		// Drains earlier starts so the peek below sees only this row's start.
		while (shadowOf(group).getNextStartedActivity() != null) {
		}
		int position = Arrays.asList(SlideItems.BOXLISTS).indexOf(item);
		// Hands the listener a real row view from the adapter, at the row's position in
		// SlideItems.BOXLISTS.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		Intent started = shadowOf(group).peekNextStartedActivity();
		// Peeks, so the intent stays queued for the caller. Returns null when nothing started or
		// the intent has no component, as with a chooser.
		return started == null || started.getComponent() == null ? null : started.getComponent().getClassName();
	}

	static MainHomeActivity home(MainActivityGroup group) {
		// The group's current local activity, which the tests expect to be the home map.
		return (MainHomeActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Object parent, int id) {
		// An Activity is searched by id. An id of 0 means the view passed in is itself the text
		// view; otherwise the id is searched inside that view.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : id == 0 ? (View) parent : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** The device's marker on the home map. */
	static Marker marker(MainHomeActivity home, String deviceId) {
		for (Marker m : home.aMap.getMarkers()) {
			// Each marker's Mark holds the device serial as its title.
			if (deviceId.equals(((Mark) m.getObject()).getTitle())) {
				return m;
			}
		}
		throw new AssertionError("no marker for " + deviceId);
	}

	static void assertAt(double lat, double lng, Marker marker, double delta) {
		assertEquals(lat, marker.getPosition().latitude, delta);
		assertEquals(lng, marker.getPosition().longitude, delta);
	}

	static Dialog addPrompt() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The first dialog still showing that has a view with id message.
			if (dialog.isShowing() && dialog.findViewById(R.id.message) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** A user of its own, signed in, whose car reported at 08:05, 09:20, 10:40 and 13:15 today. */
	static Backend.Device ownDevice() {
		String userId = Backend.addUser("13900000003", "abc123");
		Backend.Device car = Backend.addDevice(userId, "861111111111111", "小车", "2");
		String today = day(0);
		String[] times = { "08:05", "09:20", "10:40", "13:15" };
		for (int i = 0; i < times.length; i++) {
			// Latitudes step by 0.002 from 22.54, giving 22.540, 22.542, 22.544 and 22.546, all at
			// power 80.
			Backend.putPosition(car.imei, 22.54 + i * 0.002, 114.05, 80, today + " " + times[i] + ":00");
		}
		signIn("13900000003", "abc123");
		return car;
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// Local calendar date with the offset applied, so month and year roll over. For example,
		// -1 gives yesterday.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static void pickDate(String day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = day.split("-");
		// DatePicker months count from 0, so the month field minus 1 is passed; March, "03",
		// becomes 2.
		picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posts so its effect is in place on return.
		idle(0);
	}

	static int visibleStations(BaseAMapActivity map) {
		int count = 0;
		for (Marker m : map.aMap.getMarkers()) {
			// Station markers are told apart by a title ending in station; hidden ones are not
			// counted.
			if (m.getTitle().endsWith("station") && m.isVisible()) {
				count++;
			}
		}
		return count;
	}

	static List<Boolean> startOrEnd(BaseAMapActivity map) {
		List<Boolean> flags = new ArrayList<Boolean>();
		for (Marker m : map.aMap.getMarkers()) {
			flags.add(((Mark) m.getObject()).isStartOrEnd());
		}
		return flags;
	}

	static boolean startedService(String name) {
		Intent service;
		// Consumes the queue: starts before the match, and the match itself, are dropped. Returns
		// false once the queue is empty.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (name.equals(service.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	static String shownTime(BaseAMapActivity map) {
		for (Marker m : map.aMap.getMarkers()) {
			if (m.isInfoWindowShown()) {
				// The time text of the first marker whose info window is open, or null when none
				// is open.
				return text(m.getInfoWindowView(), R.id.popText);
			}
		}
		return null;
	}

	/** Opens the demo device's day track and its playback screen, and lets the playback draw. */
	private static HistoryPlayActivity openPlayback() {
		HistoryActivity history = start(HistoryActivity.class, new Intent().putExtra("deviceId", DEMO));
		await("day track", () -> history.aMap.getMarkers().size() == 14);
		history.mActionBar.getRightButton().performClick();
		HistoryPlayActivity play = next(history, HistoryPlayActivity.class);
		// Lets the playback screen draw its markers before they are read.
		idle(100);
		return play;
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs whatever falls due. idle(0) runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playbackShowsEachPointInTurnAndStartsOverAtTheEnd() {
		HistoryPlayActivity play = openPlayback();
		List<Marker> marks = new ArrayList<Marker>(play.aMap.getMarkers());
		SeekBar seekBar = (SeekBar) play.findViewById(R.id.seekBar);
		play.findViewById(R.id.playButton).performClick();
		idle(10);// the first step is 10 ms after the tap, each next one 500 ms later
		for (int i = 0; i < marks.size(); i++) {
			assertEquals(((Mark) marks.get(i).getObject()).getTime(), shownTime(play));
			// After point i is shown, the seek bar reads i + 1.
			assertEquals(i + 1, seekBar.getProgress());
			idle(500);
		}
		play.findViewById(R.id.playButton).performClick();
		idle(10);
		// Tapping after the last point starts over at the first.
		assertEquals(((Mark) marks.get(0).getObject()).getTime(), shownTime(play));
	}

	@Test
	public void locationIconShowsAPictureLoadedBefore() {
		String uri = "drawable://" + R.drawable.icon_user;
		LocationIconView loaded = new LocationIconView(RuntimeEnvironment.getApplication(), null);
		loaded.setMark(Mark.create(22.54, 114.05));
		loaded.convertViewToBitmap(uri, 0);
		// The picture is loaded once through convertViewToBitmap into the image loader's memory
		// cache.
		await("loaded picture", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		LocationIconView shown = new LocationIconView(RuntimeEnvironment.getApplication(), null);
		shown.setImage(uri);
		// Checked at once with no await, so a new icon view must take the cached picture straight
		// away.
		assertNotNull(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.icon)).getDrawable()).getBitmap());
	}

	@Test
	public void pathDrawnAgainReplacesTheLineAndTakesLivePoints() throws Exception {
		HistoryActivity history = start(HistoryActivity.class, new Intent().putExtra("deviceId", DEMO));
		await("day track", () -> history.aMap.getMarkers().size() == 14);
		MarkLayer layer = new MarkLayer();
		layer.addPath(new MarkLayer.PathPoint(22.54, 114.05));
		layer.addPath(new MarkLayer.PathPoint(22.55, 114.06));
		call(history, "printPath", MarkLayer.class, layer);
		// Drawing the same path twice leaves one polyline, as the second replaces the first.
		call(history, "printPath", MarkLayer.class, layer);
		assertEquals(1, history.aMap.getPolylines().size());
		// A live point is appended to the drawn line after conversion to GCJ-02, and the call
		// returns true.
		assertEquals(true, call(history, "addPath", MarkLayer.PathPoint.class, new MarkLayer.PathPoint(22.56, 114.07)));
		List<LatLng> points = history.aMap.getPolylines().get(0).getPoints();
		assertEquals(3, points.size());
		LocationConvert.GeoPoint live = LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(22.56, 114.07));
		assertEquals(live.lat, points.get(2).latitude, 1e-9);
		assertEquals(live.lng, points.get(2).longitude, 1e-9);
	}

	@Test
	public void historyCentresOnTheDrawnTrack() {
		Backend.Device car = ownDevice();
		HistoryActivity history = start(HistoryActivity.class, new Intent().putExtra("deviceId", car.imei));
		await("point track", () -> history.aMap.getMarkers().size() == 6);
		// Starting from the opposite extremes lets the first marker set every edge of the box.
		double south = 90, north = -90, west = 180, east = -180;
		for (Marker m : history.aMap.getMarkers()) {
			south = Math.min(south, m.getPosition().latitude);
			north = Math.max(north, m.getPosition().latitude);
			west = Math.min(west, m.getPosition().longitude);
			east = Math.max(east, m.getPosition().longitude);
		}
		// The camera target is the centre of the markers' bounding box.
		assertEquals((south + north) / 2, history.aMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals((west + east) / 2, history.aMap.getCameraPosition().target.longitude, 1e-9);
	}

	/** Calls one of the map screen's protected path methods, as a screen of its own would. */
	static Object call(BaseAMapActivity map, String name, Class<?> type, Object arg) throws Exception {
		// The method is looked up on BaseAMapActivity with its exact parameter type, so it must be
		// declared there. Exceptions it throws arrive wrapped in InvocationTargetException.
		Method method = BaseAMapActivity.class.getDeclaredMethod(name, type);
		method.setAccessible(true);
		return method.invoke(map, arg);
	}
}
