/*
 * Robolectric tests drive the device screens end to end: listing, adding, editing, deleting,
 * icons, photos, scanning, phone track upload, report rate and the web pages. Each test seeds
 * users, devices and positions in Backend, signs in, starts a screen and taps it as a user would.
 * It then waits with await for the asynchronous reply and checks both the UI (toasts, dialogs,
 * next started activity) and what Backend now holds. Static state in MyApplication (device list,
 * preset icons, imei, preferences) and the system property capture.image carry over between steps,
 * so the order of calls within a test matters. The helpers at the end find views by text, return
 * results from screens started for a result, and build QR images.
 */
package com.tordalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tordalia.app.activity.CropImageActivity;
import com.tordalia.app.activity.DeviceAddActivity;
import com.tordalia.app.activity.DeviceBuyActivity;
import com.tordalia.app.activity.DeviceBuyWeb;
import com.tordalia.app.activity.DeviceDetialActivity;
import com.tordalia.app.activity.DeviceIconActivity;
import com.tordalia.app.activity.DeviceManagerActivity;
import com.tordalia.app.activity.DeviceModifyActivity;
import com.tordalia.app.activity.FuWuWeb;
import com.tordalia.app.activity.HelpActivity;
import com.tordalia.app.activity.MainHomeActivity;
import com.tordalia.app.activity.PhoneAddActivity;
import com.tordalia.app.activity.PhoneDetialActivity;
import com.tordalia.app.activity.ShangBaoActivity;
import com.tordalia.app.activity.ShopWebActivity;
import com.tordalia.app.service.GIDPostService;
import com.tordalia.app.widget.BackSidleView;
import com.tordalia.findta.R;
import com.tordalia.oxygen.util.LocationConvert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import replacement.Backend;

/**
 * Inherits signIn, start, next, await, awaitToast and latestToast from AppTestCase. Several tests
 * also reuse MapJobsTest's static helpers.
 */
public class DeviceJobsTest extends AppTestCase {

	/**
	 * The two devices are seeded with type "2" and type "3". The type decides which detail screen
	 * a row opens.
	 */
	@Test
	public void deviceManagerListsOpensAndDeletes() {
		String userId = Backend.addUser("13900000005", "abc123");
		Backend.addDevice(userId, "862222222222222", "书包", "2");
		Backend.addDevice(userId, "863333333333333", "我的手机", "3");
		signIn("13900000005", "abc123");
		DeviceManagerActivity manager = start(DeviceManagerActivity.class);
		ListView list = (ListView) manager.findViewById(R.id.dev_manage_listview);
		// rows is -1 until the adapter is set, so this waits for the reply itself and not just for
		// an empty list.
		await("devices", () -> rows(list) == 2);
		assertEquals(DeviceDetialActivity.class.getName(), tap(manager, list, 0).getComponent().getClassName());
		// Row 1 is the type "3" device. It opens the phone detail screen, which receives the
		// serial as the deviceId extra.
		Intent phone = tap(manager, list, 1);
		assertEquals(PhoneDetialActivity.class.getName(), phone.getComponent().getClassName());
		assertEquals("863333333333333", phone.getStringExtra("deviceId"));

		// The long-click listener is called directly with a null view, as the delete path only
		// needs the position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除当前设备？", ((TextView) warning.findViewById(R.id.of_dialog_message)).getText().toString());
		warning.findViewById(R.id.of_dialog_ok).performClick();
		// The list shrinks only after the delete reply, so the toast and the Backend state are
		// checked after this wait.
		await("deleted", () -> rows(list) == 1);
		assertEquals("删除设备信息成功！", latestToast());
		assertFalse(Backend.user("13900000005").devices.contains("862222222222222"));

		// The action bar's right button offers a two-item choice. Item 0 leads to the device add
		// form and item 1 to the phone add form; the button is pressed again before each pick.
		manager.findViewById(R.id.actionbar_right_ibtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(DeviceAddActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		manager.findViewById(R.id.actionbar_right_ibtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(PhoneAddActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addingADeviceWithScannedSerialAndCroppedPhoto() throws IOException {
		// The splash screen's init reply fills MyApplication.equipmentList, which the type
		// dropdown of the add form lists.
		MapJobsTest.loadInit();
		Backend.addUser("13900000006", "abc123");
		signIn("13900000006", "abc123");
		DeviceManagerActivity manager = start(DeviceManagerActivity.class);
		ListView list = (ListView) manager.findViewById(R.id.dev_manage_listview);
		// Waiting for a non-null adapter, not a row count, because this user has no devices and
		// the list stays empty.
		await("empty list", () -> list.getAdapter() != null);
		manager.findViewById(R.id.actionbar_right_ibtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		DeviceAddActivity add = next(manager, DeviceAddActivity.class);
		Dialog notice = ShadowDialog.getLatestDialog();
		// Opening the add form shows a notice that must be dismissed before the form can be used.
		notice.findViewById(R.id.btn_ok).performClick();
		assertFalse(notice.isShowing());

		add.findViewById(R.id.ADevNum).performClick();
		ListView types = (ListView) popup().findViewById(R.id.dropListView);
		// The third entry, at index 2, shows 老人定位器 and is sent as typeId "3", as checked against
		// Backend below.
		types.performItemClick(null, 2, 2);
		assertEquals("老人定位器", ((TextView) add.findViewById(R.id.ADevNum)).getText().toString());

		// The scanner screen decodes the image at this path, so the QR file made here becomes the
		// scanned serial.
		System.setProperty("capture.image", qrFile("864444444444444").getPath());
		click(add, "扫描");
		returnResult(add, CaptureActivity.class);
		assertEquals("864444444444444", ((EditText) add.findViewById(R.id.AIMEINum)).getText().toString());

		cropPhoto(add);
		((EditText) add.findViewById(R.id.name)).setText("奶奶");
		click(add, "确定");
		await("added", () -> add.isFinishing());
		assertEquals("添加设备成功！", latestToast());
		Backend.Device device = Backend.device("864444444444444");
		assertEquals("奶奶", device.name);
		assertEquals("3", device.typeId);
		// A cropped photo is uploaded and its address, ending in .png, is stored as
		// customImageUrl.
		assertTrue(device.customImageUrl.endsWith(".png"));

		// The manager gets the add form's result as a real return would deliver it, with no data
		// intent. That result is what makes it reload the list.
		shadowOf(manager).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		await("listed", () -> rows(list) == 1);
	}

	@Test
	public void addFormChecksAndPhoneWithPresetIcon() {
		MapJobsTest.loadInit();
		// The demo account is refused before any field is checked, even though both fields are
		// filled.
		signIn("12345678901", "000000");
		PhoneAddActivity add = start(PhoneAddActivity.class);
		((EditText) add.findViewById(R.id.AIMEINum)).setText("865555555555555");
		((EditText) add.findViewById(R.id.name)).setText("爸爸的手机");
		click(add, "确定");
		assertEquals("演示账号不允许添加设备", latestToast());

		String userId = Backend.addUser("13900000007", "abc123");
		signIn("13900000007", "abc123");
		add = start(PhoneAddActivity.class);
		// Empty fields are checked in order: serial first, then name. Each click stops at the
		// first gap and shows its toast.
		click(add, "确定");
		assertEquals("请输入设备序列号", latestToast());
		((EditText) add.findViewById(R.id.AIMEINum)).setText("865555555555555");
		click(add, "确定");
		assertEquals("请输入设备名称", latestToast());
		((EditText) add.findViewById(R.id.name)).setText("爸爸的手机");
		add.findViewById(R.id.iconImage).performClick();
		AdapterView<?> grid = (AdapterView<?>) popup().findViewById(R.id.dropdown_gridview);
		// The preset grid cell at position 1 is saved as headId "2". typeMo comes out as "3" for a
		// phone added through this form.
		grid.performItemClick(null, 1, 1);
		click(add, "确定");
		// add is assigned more than once, so the lambda needs this effectively final alias.
		PhoneAddActivity phone = add;
		await("added", () -> phone.isFinishing());
		Backend.Device device = Backend.device("865555555555555");
		assertEquals("3", device.typeMo);
		assertEquals("2", device.headId);

		// The same serial again, through the device form this time, is rejected by the reply, and
		// the user keeps a single device.
		DeviceAddActivity form = start(DeviceAddActivity.class);
		((EditText) form.findViewById(R.id.AIMEINum)).setText("865555555555555");
		((EditText) form.findViewById(R.id.name)).setText("再加一次");
		click(form, "确定");
		awaitToast("该设备已添加");
		assertEquals(1, Backend.user("13900000007").devices.size());
	}

	@Test
	public void detailsRenameChangeIconShutDownAndFees() throws IOException {
		MapJobsTest.loadInit();
		String userId = Backend.addUser("13900000008", "abc123");
		Backend.addDevice(userId, "866666666666666", "书包", "2");
		Backend.putPosition("866666666666666", 22.5, 114.0, 50, "2024-05-01 10:00:00");
		signIn("13900000008", "abc123");
		DeviceManagerActivity manager = start(DeviceManagerActivity.class);
		ListView list = (ListView) manager.findViewById(R.id.dev_manage_listview);
		// The seeded position comes before the manager starts, so the device has a last fix when
		// its detail screen opens.
		await("devices", () -> rows(list) == 1);
		list.performItemClick(null, 0, 0);
		DeviceDetialActivity detail = next(manager, DeviceDetialActivity.class);
		assertEquals("866666666666666", ((TextView) detail.findViewById(R.id.deviceXulie)).getText().toString());
		((EditText) detail.findViewById(R.id.name)).setText("新书包");
		detail.findViewById(R.id.iconImage).performClick();
		((AdapterView<?>) popup().findViewById(R.id.dropdown_gridview)).performItemClick(null, 3, 3);
		detail.mActionBar.getRightButton().performClick();
		awaitToast("修改设备信息成功！");
		assertTrue(detail.isFinishing());
		assertEquals("新书包", Backend.device("866666666666666").name);
		assertEquals("4", Backend.device("866666666666666").headId);

		// Started directly by deviceId, without going through the list. This works because
		// MyApplication.deviceList is still filled from the manager above.
		detail = start(DeviceDetialActivity.class, new Intent().putExtra("deviceId", "866666666666666"));
		click(detail, "服务缴费");
		Intent fees = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.tordalia.app.activity.ServicePayActivity", fees.getComponent().getClassName());
		// The fee screen is named by string and gets the serial under the extra key stringParam.
		assertEquals("866666666666666", fees.getStringExtra("stringParam"));
		click(detail, "远程关机");
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("您确定要关闭当前设备？", ((TextView) warning.findViewById(R.id.of_dialog_message)).getText().toString());
		warning.findViewById(R.id.of_dialog_ok).performClick();
		awaitToast("关闭设备成功");
		// After the confirmed shutdown, the device is marked off in Backend.
		assertFalse(Backend.device("866666666666666").on);

		DeviceModifyActivity modify = start(DeviceModifyActivity.class, new Intent().putExtra("deviceId", "866666666666666"));
		// cropPhoto goes through the icon grid's last cell, the gallery and the crop screen,
		// leaving the cropped image ready for the save.
		cropPhoto(modify);
		click(modify, "保存");
		awaitToast("修改设备信息成功！");
		String photo = Backend.device("866666666666666").customImageUrl;
		assertTrue(photo.endsWith(".png"));

		// A later save with no new photo keeps it; a preset icon replaces it.
		manager.queryUserBindDeviceList();
		// The modify screen starts from MyApplication.deviceList, so the reload must bring back
		// the new photo address before the next screen opens. Otherwise that screen would not know
		// of the photo.
		await("reloaded", () -> photo.equals(MyApplication.deviceList.get(0).customImageUrl));
		modify = start(DeviceModifyActivity.class, new Intent().putExtra("deviceId", "866666666666666"));
		((EditText) modify.findViewById(R.id.name)).setText("旧书包");
		click(modify, "保存");
		await("renamed", () -> "旧书包".equals(Backend.device("866666666666666").name));
		// Saving with only a new name sends the stored photo back unchanged.
		assertEquals(photo, Backend.device("866666666666666").customImageUrl);
		modify = start(DeviceModifyActivity.class, new Intent().putExtra("deviceId", "866666666666666"));
		modify.findViewById(R.id.iconImage).performClick();
		((AdapterView<?>) popup().findViewById(R.id.dropdown_gridview)).performItemClick(null, 1, 1);
		click(modify, "保存");
		await("preset icon", () -> "2".equals(Backend.device("866666666666666").headId));
		// Choosing a preset icon clears customImageUrl to an empty string as well as setting
		// headId.
		assertEquals("", Backend.device("866666666666666").customImageUrl);
	}

	@Test
	public void detailRulesDemoRefusedEmptyNameAndPhoneDetail() {
		signIn("12345678901", "000000");
		DeviceManagerActivity manager = start(DeviceManagerActivity.class);
		ListView list = (ListView) manager.findViewById(R.id.dev_manage_listview);
		// Signed in as the demo account, whose single device is listed.
		await("devices", () -> rows(list) == 1);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("演示账号不允许删除设备", latestToast());
		DeviceDetialActivity detail = start(DeviceDetialActivity.class, new Intent().putExtra("deviceId", "860000000000001"));
		// Saving on the detail screen is refused for the demo account before anything is sent.
		detail.mActionBar.getRightButton().performClick();
		assertEquals("演示账号不允许修改设备", latestToast());

		String userId = Backend.addUser("13900000009", "abc123");
		Backend.addDevice(userId, "867777777777777", "我的手机", "3");
		signIn("13900000009", "abc123");
		DeviceManagerActivity mine = start(DeviceManagerActivity.class);
		ListView rows = (ListView) mine.findViewById(R.id.dev_manage_listview);
		await("phone", () -> rows(rows) == 1);
		rows.performItemClick(null, 0, 0);
		PhoneDetialActivity phone = next(mine, PhoneDetialActivity.class);
		((EditText) phone.findViewById(R.id.name)).setText(" ");
		phone.mActionBar.getRightButton().performClick();
		assertEquals("请输入设备名称", latestToast());
		((EditText) phone.findViewById(R.id.name)).setText("旧手机");
		phone.mActionBar.getRightButton().performClick();
		// The phone detail screen saves through the same reply as the device detail screen and
		// shows the same toast.
		awaitToast("修改设备信息成功！");
		assertEquals("旧手机", Backend.device("867777777777777").name);
	}

	@Test
	public void screensOfADeviceNoLongerListedClose() {
		signIn("12345678901", "000000");
		Intent gone = new Intent().putExtra("deviceId", "869999999999999");
		// Each screen closes itself when the deviceId is not in the signed-in user's device list.
		// A copy of the intent is used for each start.
		assertTrue(start(DeviceDetialActivity.class, gone).isFinishing());
		assertTrue(start(DeviceModifyActivity.class, new Intent(gone)).isFinishing());
		assertTrue(start(PhoneDetialActivity.class, new Intent(gone)).isFinishing());
	}

	@Test
	public void withoutPresetIconsTheIconGridOffersThePhotoAlone() {
		signIn("12345678901", "000000");
		DeviceManagerActivity manager = start(DeviceManagerActivity.class);
		// The device list is loaded first so the screens below find the demo device. The preset
		// icons are removed only after that.
		await("devices", () -> rows((ListView) manager.findViewById(R.id.dev_manage_listview)) == 1);
		// With no preset icons, the grid still holds its photo cell, which leaves exactly one
		// cell.
		MyApplication.headFaceList = null;
		for (Class<? extends Activity> screen : Arrays.asList(DeviceDetialActivity.class, DeviceModifyActivity.class, PhoneDetialActivity.class)) {
			Activity details = start(screen, new Intent().putExtra("deviceId", "860000000000001"));
			details.findViewById(R.id.iconImage).performClick();
			assertEquals(screen.getSimpleName(), 1, ((AdapterView<?>) popup().findViewById(R.id.dropdown_gridview)).getCount());
		}
	}

	@Test
	public void aPickedPictureWithoutARowOrPathIsNotFound() {
		MapJobsTest.loadInit();
		signIn("12345678901", "000000");
		DeviceManagerActivity manager = start(DeviceManagerActivity.class);
		await("devices", () -> rows((ListView) manager.findViewById(R.id.dev_manage_listview)) == 1);
		DeviceModifyActivity modify = start(DeviceModifyActivity.class, new Intent().putExtra("deviceId", "860000000000001"));
		Uri picked = Uri.parse("content://gallery.example/picture/7");
		// Both cases end in the same toast. On the first pass the cursor has no row; on the second
		// it has a row but no path column.
		for (boolean row : new boolean[] { false, true }) {
			Intent pick = pickPhoto(modify);
			// The fake cursor is registered for the picked Uri, so the screen's query on that Uri
			// gets this cursor.
			shadowOf(modify.getContentResolver()).setCursor(picked, new BaseCursor() {
				@Override
				public boolean moveToFirst() {
					return row;
				}

				@Override
				public int getColumnIndex(String column) {
					// -1 means the column is absent, so even a found row yields no file path.
					return -1;
				}

				@Override
				public void close() {
				}
			});
			// The gallery result carries only the content Uri, as a real picker would return.
			shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals("图片没找到", latestToast());
		}
	}

	@Test
	public void sideMenuHelpAndTermsOpenTheirPages() {
		Activity host = Robolectric.setupActivity(Activity.class);
		// The menu view is built on a bare Activity, so the activities started by its rows can be
		// read from that host.
		BackSidleView menu = new BackSidleView(host, null);
		// A close listener is set before rows are tapped. This test checks only which screen each
		// row starts.
		menu.setCloseListener(() -> {
		});
		ListView list = (ListView) menu.findViewById(R.id.listView);
		// Rows 5 and 6 are compared by their title text, so a reordered menu fails here and not
		// later at the clicks.
		assertEquals(Arrays.asList("使用帮助", "服务条款"), rowTexts(list, R.id.title).subList(5, 7));
		list.performItemClick(null, 5, 5);
		assertEquals(HelpActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 6, 6);
		assertEquals(FuWuWeb.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phoneCodeAndTrackUpload() throws Exception {
		// Location permission and a last known GPS fix let the upload service get a position
		// without a real provider.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5431);
		here.setLongitude(114.0579);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The phone's own identity is set and bound to the user as a type "3" device, so its
		// uploaded fixes become that device's positions.
		MyApplication.imei = "868888888888888";
		String userId = Backend.addUser("13900000010", "abc123");
		Backend.addDevice(userId, MyApplication.imei, "我的手机", "3");
		signIn("13900000010", "abc123");

		DeviceIconActivity code = start(DeviceIconActivity.class);
		// The code screen labels and encodes MyApplication.imei.
		assertEquals("序列号：868888888888888", ((TextView) code.findViewById(R.id.title)).getText().toString());
		// The QR bitmap is written to a PNG and scanned back. The round trip shows the code holds
		// the serial exactly.
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iconImage)).getDrawable()).getBitmap();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("capture.image", file.getPath());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The scanner finishes during setup and puts the decoded text under SCAN_RESULT.
		assertEquals(MyApplication.imei, shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));

		CheckBox upload = (CheckBox) code.findViewById(R.id.checkbox);
		// Checking the box both stores needGIDPost in the preferences and starts the upload
		// service.
		upload.performClick();
		assertTrue(MyApplication.getPref().needGIDPost);
		assertTrue(MapJobsTest.startedService(GIDPostService.class.getName()));
		// The service is built and started by hand because Robolectric only records the start
		// request.
		ServiceController<GIDPostService> service = Robolectric.buildService(GIDPostService.class).create().startCommand(0, 1);
		await("report at the gateway", () -> Backend.device(MyApplication.imei).last() != null);
		// The uploaded latitude equals the phone's own fix to 1e-9, so the raw WGS-84 value is
		// sent.
		assertEquals(22.5431, Backend.device(MyApplication.imei).last().lat, 1e-9);

		MainHomeActivity home = MapJobsTest.home(MapJobsTest.startGroup());
		await("phone on the map", () -> home.aMap.getMarkers().size() == 1);
		LocationConvert.GeoPoint shown = LocationConvert.wgs84ToGcj02(new LocationConvert.GeoPoint(22.5431, 114.0579));
		LatLng marker = home.aMap.getMarkers().get(0).getPosition();
		// On the map, the same fix appears converted to GCJ-02. The expected point comes from the
		// same conversion.
		assertEquals(shown.lat, marker.latitude, 1e-6);
		assertEquals(shown.lng, marker.longitude, 1e-6);

		upload.performClick();
		assertFalse(MyApplication.getPref().needGIDPost);
		// A fix arriving after the box is unchecked makes the service stop itself instead of
		// reporting.
		service.get().onLocationChanged(new AMapLocation(here));// the next fix
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Real time, not looper time, so an upload made on another thread would have had time to
		// reach Backend before the count.
		Thread.sleep(1000);
		assertEquals(1, Backend.device(MyApplication.imei).positions.size());
	}

	@Test
	public void reportRateIsKept() {
		signIn("12345678901", "000000");
		ShangBaoActivity rate = start(ShangBaoActivity.class, new Intent().putExtra("deviceId", "860000000000001"));
		int[] rows = { R.id.highLayout, R.id.middleLayout, R.id.lowLayout };
		// Rows high, middle and low send "3", "2" and "1". For example, i = 0 gives 3 - 0 = "3"
		// for the high row.
		for (int i = 0; i < rows.length; i++) {
			String sent = String.valueOf(3 - i);
			rate.findViewById(rows[i]).performClick();
			await("rate " + sent, () -> sent.equals(Backend.device("860000000000001").reportRate));
		}
		// Each tap waits for its own value in Backend. The success toast is checked once, at the
		// end.
		awaitToast("修改成功");
	}

	@Test
	public void buyingAndWebPages() {
		signIn("12345678901", "000000");
		DeviceBuyActivity buy = start(DeviceBuyActivity.class);
		AdapterView<?> grid = (AdapterView<?>) buy.findViewById(R.id.gridView);
		// The grid is filled only when the reply arrives with three recommended devices.
		await("recommended devices", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// The tap is at position 1 with id 0. The page opened carries id=2 for that item.
		grid.performItemClick(null, 1, 0);
		DeviceBuyWeb web = next(buy, DeviceBuyWeb.class);
		assertEquals("http://api.example:19080/shop.html?id=2", url(web));
		FuWuWeb terms = start(FuWuWeb.class);
		assertEquals("http://api.example:19080/zhaoTa_serviceitem.html", url(terms));
		HelpActivity help = start(HelpActivity.class);
		assertEquals("http://api.example:19080/zhaoTa_help.html", url(help));
		for (Activity page : new Activity[] { web, terms, help }) {
			// Down then up of the back key, so pages that act on either event both see a full
			// press. Each page should finish instead of going back in its web history.
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(page.getClass().getSimpleName(), page.isFinishing());
		}
		// The shop address comes from a reply made while the main group starts, so the shop page
		// is opened only after it is set.
		MapJobsTest.startGroup();
		await("shop url", () -> MyApplication.getShopUrl() != null);
		assertEquals("http://api.example:19080/shop.html", url(start(ShopWebActivity.class)));
	}

	/*************************** helpers ***************************/

	static int rows(ListView list) {
		// Footer rows are left out of the count. For example, an adapter with 3 items and one
		// footer gives 2. An absent adapter gives -1, so an await for 0 does not pass before the
		// list is filled.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static Intent tap(Activity screen, ListView list, int position) {
		// Returns the activity started by the tap, or null if the tap started none.
		list.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Clicks the view showing this text, as a finger on it would. */
	static void click(Activity screen, String text) {
		// Looks for the text across the whole window, so buttons need no id. A miss fails with the
		// text as the message.
		View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	/**
	 * Depth-first, in child order. Only a TextView or a subclass such as Button can match, and
	 * only while it is shown, so hidden views with the same text are passed over.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Brings up the screen that was started for a result and hands its result back. */
	static <T extends Activity> T returnResult(Activity from, Class<T> cls) {
		// Only the most recent request started for a result is taken, and it must be for the
		// expected class.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so a screen that sets its result and finishes while
		// starting has done so by now.
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		// The result code and data go back with the original request intent, so the caller can
		// match the result to its request.
		shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** Picks a photo from the gallery through the icon grid's last cell and crops it. */
	static void cropPhoto(Activity screen) throws IOException {
		Intent pick = pickPhoto(screen);
		// Any image file serves as the gallery pick. A QR PNG named photo is reused for that.
		File photo = qrFile("photo");
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Receiving the picked image starts the crop screen for a result. That request is taken
		// here.
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.crop_ok).performClick();
		// The crop screen's result is handed back, and the calling screen then holds the cropped
		// picture.
		shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** Opens the gallery through the icon grid's last cell; returns the gallery request. */
	static Intent pickPhoto(Activity screen) {
		screen.findViewById(R.id.iconImage).performClick();
		AdapterView<?> grid = (AdapterView<?>) popup().findViewById(R.id.dropdown_gridview);
		// Runs pending layout so the grid has child views before one is fetched.
		MapJobsTest.idle(0);
		int last = grid.getCount() - 1;
		// The last cell opens the photo choice. The child index is relative to the first visible
		// cell: for 5 cells with the first visible at 0, cell 4 is child 4.
		grid.performItemClick(grid.getChildAt(last - grid.getFirstVisiblePosition()), last, 0);
		// The photo choice is a second popup. Its pick button must start a gallery request, which
		// is checked below.
		popup().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}

	/** A PNG holding the text as a QR code. */
	static File qrFile(String text) throws IOException {
		BitMatrix matrix;
		try {
			// Asks for a 200 by 160 matrix. The bitmap takes the matrix's own size, so any other
			// size it returns is drawn as given.
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 160);
		} catch (com.google.zxing.WriterException e) {
			// Writer failures leave as IOException, so callers declare a single checked exception.
			throw new IOException(e);
		}
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				// Set modules are drawn opaque black and the rest opaque white.
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		// The file is named after its text in the cache directory, so asking again for the same
		// text overwrites the file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), text + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static View popup() {
		// The content of the latest popup window shown anywhere in the app, not one bound to a
		// given screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static String url(Activity page) {
		// Each web screen holds its WebView as the first child of weblayout. The URL read is the
		// last one it loaded.
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.weblayout)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}
}
