/*
 * Signs in as the demo account before each test, then drives the service fee screens through
 * Robolectric against the in-process Backend. ServicePayActivity shows the device's current
 * package and offers the others in a dialog. SureOrderActivity shows and pays the picked package,
 * and PayRecordActivity pages, refreshes and deletes the device's fee records. The device travels
 * between screens as the "stringParam" extra and the package as "intParam". payOnServer creates
 * records directly through the backend's JSON commands, and assertions read the backend's state
 * through Backend.device and Backend.feeLogs.
 */
package com.tordalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.iapppay.sdk.main.IAppPay;
import com.tordalia.app.activity.PayRecordActivity;
import com.tordalia.app.activity.ServicePayActivity;
import com.tordalia.app.activity.SureOrderActivity;
import com.tordalia.app.widget.PullListVeiwContainer;
import com.tordalia.findta.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.Backend;

/** Service fees, order and payment, and the fee log of a device. */
public class PaymentJobsTest extends AppTestCase {

	/**
	 * The demo account's device; the tests expect it to start with one fee record and a set
	 * expiry.
	 */
	static final String IMEI = "860000000000001";

	@Before
	public void signInDemo() {
		signIn("12345678901", "000000");
		forgetStarted();
	}

	/**
	 * The screens read the device from this extra and, as the tests check, pass it on under the
	 * same key.
	 */
	static Intent forDevice(String imei) {
		return new Intent().putExtra("stringParam", imei);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void servicePayShowsThePackageAndLeadsToOrderAndRecords() {
		ServicePayActivity pay = start(ServicePayActivity.class, forDevice(IMEI));
		// Waits until the backend's reply has been shown, since it arrives on another thread.
		await("current package", () -> text(pay, R.id.tv_combo_type).equals("12个月"));
		assertEquals(Backend.device(IMEI).applyTime, text(pay, R.id.tv_service_start_time));
		assertEquals(Backend.device(IMEI).expireTime, text(pay, R.id.tv_service_end_time));

		pay.findViewById(R.id.btn_xufei).performClick();
		await("package dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_combo) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView combos = (ListView) dialog.findViewById(R.id.lv_combo);
		// Three packages, of which the current one is the third.
		assertEquals(Arrays.asList("1个月", "6个月", "12个月"), rowTexts(combos, R.id.tv_combo_name));
		// Picks the second row, which the order screen then names.
		combos.getChildAt(1).findViewById(R.id.rbtn_choose_combo).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();
		SureOrderActivity order = next(pay, SureOrderActivity.class);
		assertEquals(IMEI, order.getIntent().getStringExtra("stringParam"));
		await("order", () -> text(order, R.id.tv_xufei_combo_type).equals("6个月"));

		// The action bar's right button opens the fee log of the same device.
		pay.mActionBar.getRightButton().performClick();
		PayRecordActivity records = next(pay, PayRecordActivity.class);
		assertEquals(IMEI, records.getIntent().getStringExtra("stringParam"));
	}

	@Test
	public void aPickedPackageStaysPickedWhenItsRowsAreBoundAgain() {
		ServicePayActivity pay = start(ServicePayActivity.class, forDevice(IMEI));
		pay.findViewById(R.id.btn_xufei).performClick();
		await("package dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_combo) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView combos = (ListView) dialog.findViewById(R.id.lv_combo);
		combos.getChildAt(1).findViewById(R.id.rbtn_choose_combo).performClick();
		// Runs the main-thread work posted by the click before the radio buttons are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false, true, false), checked(combos));
		// Scrolling binds the first row again.
		rowTexts(combos, R.id.tv_combo_name);
		dialog.findViewById(R.id.btn_confirm).performClick();
		SureOrderActivity order = next(pay, SureOrderActivity.class);
		// Row index 1 becomes package 2 in the order intent, so the id is the row index plus one.
		assertEquals(2, order.getIntent().getIntExtra("intParam", 0));
	}

	/**
	 * Reads only the rows laid out as children, in screen order.
	 */
	static List<Boolean> checked(ListView list) {
		List<Boolean> checked = new ArrayList<Boolean>();
		for (int i = 0; i < list.getChildCount(); i++) {
			checked.add(((RadioButton) list.getChildAt(i).findViewById(R.id.rbtn_choose_combo)).isChecked());
		}
		return checked;
	}

	@Test
	public void paidOrderIsReportedAndAppearsInTheFeeLog() {
		// Package 1 is the first row of the dialog, priced "10".
		SureOrderActivity order = start(SureOrderActivity.class, forDevice(IMEI).putExtra("intParam", 1));
		await("order details", () -> text(order, R.id.tv_xufei_combo_type).equals("1个月"));
		assertEquals("12345678901", text(order, R.id.tv_account));
		assertEquals(IMEI, text(order, R.id.tv_sequence));
		assertEquals(Backend.device(IMEI).expireTime, text(order, R.id.tv_combo_service_start_time));
		assertEquals("10", text(order, R.id.tv_sum_price));
		// Kept so the test can check below that paying moves the expiry later.
		String expiry = Backend.device(IMEI).expireTime;

		// Makes the pay SDK report the next payment as paid; without it, as in
		// unpaidOrderRecordsNothing, the unpaid toast appears.
		IAppPay.payNextOnce();
		order.findViewById(R.id.tv_quzhifu).performClick();
		awaitToast("支付成功");
		PayRecordActivity records = next(order, PayRecordActivity.class);
		assertTrue(order.isFinishing());
		// One record from before plus this payment.
		await("fee log of two", () -> Backend.feeLogs(IMEI).size() == 2);
		assertEquals(text(order, R.id.tv_combo_service_end_time), Backend.device(IMEI).expireTime);
		// The expiries are compared as strings, which orders them by time only while both share
		// one fixed-width format.
		assertTrue(Backend.device(IMEI).expireTime.compareTo(expiry) > 0);
		ListView list = ((PullListVeiwContainer) records.findViewById(R.id.plvc)).getListView();
		await("two records shown", () -> rowTexts(list, R.id.tv_combo).size() == 2);
		// Newest first: the new payment sits above the record the device started with.
		assertEquals(Arrays.asList("1个月", "12个月"), rowTexts(list, R.id.tv_combo));
	}

	@Test
	public void unpaidOrderRecordsNothing() {
		// Package 3 and no payNextOnce, so the payment is reported unpaid.
		SureOrderActivity order = start(SureOrderActivity.class, forDevice(IMEI).putExtra("intParam", 3));
		await("order details", () -> text(order, R.id.tv_xufei_combo_type).equals("12个月"));
		String expiry = Backend.device(IMEI).expireTime;
		order.findViewById(R.id.tv_quzhifu).performClick();
		awaitToast("未支付");
		// Gives a late screen start time to show up before asserting that none happened.
		pause(500);
		assertNull(shadowOf(order).getNextStartedActivity());
		assertEquals(1, Backend.feeLogs(IMEI).size());
		assertEquals(expiry, Backend.device(IMEI).expireTime);
		assertTrue(!order.isFinishing());
	}

	@Test
	public void feeLogPagesByTenAndRefreshesFromTheStart() throws IOException {
		// Eleven new records plus the device's own make 12, so the log has a first page of 10 and
		// a second page of 2.
		for (int i = 0; i < 11; i++) {
			payOnServer(IMEI, 1);
		}
		PayRecordActivity records = start(PayRecordActivity.class, forDevice(IMEI));
		PullListVeiwContainer plvc = (PullListVeiwContainer) records.findViewById(R.id.plvc);
		ListView list = plvc.getListView();
		await("first page", () -> rowTexts(list, R.id.tv_combo).size() == 10);
		// The newest record comes first.
		assertEquals("1个月", rowTexts(list, R.id.tv_combo).get(0));
		assertEquals("10元", rowTexts(list, R.id.tv_price).get(0));

		plvc.onPullUpToRefresh(plvc.getPullListView());
		await("second page", () -> rowTexts(list, R.id.tv_combo).size() == 12);
		// Index 11 is the oldest, the record the device started with.
		assertEquals("12个月", rowTexts(list, R.id.tv_combo).get(11));
		// Past the last page nothing more is asked for.
		plvc.onPullUpToRefresh(plvc.getPullListView());
		pause(500);
		// A third pull-up adds nothing, so the list stays at 12 rows.
		assertEquals(12, rowTexts(list, R.id.tv_combo).size());

		payOnServer(IMEI, 2);
		// Pull-down reloads from the first page, so the list drops back to 10 rows, with the new
		// package 2 payment first.
		plvc.onPullDownToRefresh(plvc.getPullListView());
		await("refreshed first page", () -> rowTexts(list, R.id.tv_combo).size() == 10
				&& rowTexts(list, R.id.tv_combo).get(0).equals("6个月"));
	}

	@Test
	public void feeLogOfADeviceWithoutRecordsShowsTheEmptyText() {
		// A second device of the demo account, with no fee records.
		Backend.addDevice(Backend.user("12345678901").userId, "860000000000002", "新设备", "2");
		PayRecordActivity records = start(PayRecordActivity.class, forDevice("860000000000002"));
		TextView empty = (TextView) records.findViewById(R.id.internalEmpty);
		await("empty text", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无缴费记录", empty.getText().toString());
	}

	@Test
	public void longPressDeletesThatRecordAfterTheWarning() throws IOException {
		payOnServer(IMEI, 2);
		PayRecordActivity records = start(PayRecordActivity.class, forDevice(IMEI));
		PullListVeiwContainer plvc = (PullListVeiwContainer) records.findViewById(R.id.plvc);
		ListView list = plvc.getListView();
		await("records", () -> rowTexts(list, R.id.tv_combo).size() == 2);
		// feeLogs is expected oldest first, so index 0 is the device's original record, the one
		// deleted below.
		String older = Backend.feeLogs(IMEI).get(0).recUid;
		View row = rowView(list, R.id.tv_combo, "12个月");
		// Calls the long-click listener directly, with the position the list reports for that row.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除当前记录？", ((TextView) warning.findViewById(R.id.of_dialog_message)).getText().toString());
		warning.findViewById(R.id.of_dialog_ok).performClick();
		awaitToast("删除成功");
		assertEquals(1, Backend.feeLogs(IMEI).size());
		// The record that remains is the newer one.
		assertTrue(!older.equals(Backend.feeLogs(IMEI).get(0).recUid));
		assertEquals(Arrays.asList("6个月"), rowTexts(list, R.id.tv_combo));

		row = rowView(list, R.id.tv_combo, "6个月");
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.of_dialog_ok).performClick();
		await("deleted", () -> Backend.feeLogs(IMEI).isEmpty());
		// The empty text appears only after a reload from the start.
		plvc.onPullDownToRefresh(plvc.getPullListView());
		TextView empty = (TextView) records.findViewById(R.id.internalEmpty);
		await("empty text", () -> empty.getVisibility() == View.VISIBLE);
		// The deleted row is gone from the list too.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
	}

	/** Pays an order for the device through the backend's own protocol, as a paid app would. */
	static void payOnServer(String imei, int packageId) throws IOException {
		String order = post("{\"cmd\":\"payOrder\",\"params\":{\"deviceId\":\"" + imei + "\",\"packageId\":\"" + packageId + "\"}}");
		String orderId = JsonParser.parseString(order).getAsJsonObject().getAsJsonObject("detail").get("orderId").getAsString();
		post("{\"cmd\":\"paymentNotice\",\"params\":{\"deviceId\":\"" + imei + "\",\"orderId\":\"" + orderId + "\"}}");
	}

	static String post(String body) throws IOException {
		// Sends the JSON as the raw POST body to the backend's fixed PORT on loopback, at the root
		// path.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an error status, so a rejected command fails the
		// test. The reply is read whole as UTF-8.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
