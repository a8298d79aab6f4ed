/*
 * Covers what SplashActivity decides at start and what the first-run guide does. Real screens are
 * started under Robolectric against the in-process Backend, and the tests then wait, through
 * AppTestCase, for dialogs, toasts, started screens and backend state. Splash reads saved
 * preferences, fetches init data into MyApplication's static fields, checks the version, and then
 * opens the guide, sign-in or the main screen. Before starting it, the tests set preferences or
 * change Backend through newestVersion, forceUpdate or stop.
 */
package com.tordalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordalia.app.activity.LoginActivity;
import com.tordalia.app.activity.MainHelpPagerActivity;
import com.tordalia.app.activity.SplashActivity;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.service.MessageService;
import com.tordalia.app.ui.home.MainActivityGroup;
import com.tordalia.app.utils.Utils;
import com.tordalia.findta.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import replacement.Backend;

/** The start (SplashActivity) and the first-run guide (MainHelpPagerActivity). */
public class StartJobsTest extends AppTestCase {

	@Before
	public void clearStartData() {
		// These static fields outlive a test. The first-start test waits for smsMsg to turn
		// non-null, so a leftover value would end that wait before the init reply.
		MyApplication.equipmentList = null;
		MyApplication.headFaceList = null;
		MyApplication.smsMsg = null;
	}

	@Test
	public void firstStartFillsInitDataAndOpensTheGuideAfterTwoSeconds() {
		SplashActivity splash = start(SplashActivity.class);
		await("init reply", () -> MyApplication.smsMsg != null);
		// The init reply arrives before the 2-second delay ends, so no screen has been started
		// yet.
		assertNull("decides only after 2 s", shadowOf(splash).getNextStartedActivity());
		// get(0).get(1) is the name in the first equipment row.
		assertEquals(4, MyApplication.equipmentList.size());
		assertEquals("GPS定位器", MyApplication.equipmentList.get(0).get(1));
		assertEquals(6, MyApplication.headFaceList.size());
		assertTrue(MyApplication.smsMsg.contains("下载地址"));
		next(splash, MainHelpPagerActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void savedAutoLoginSignsInAndOpensTheMainScreen() {
		Backend.addUser("13900000001", "secret1");
		// isFirst false skips the guide; with auto-login on, the saved name and password are
		// signed in.
		prefs().putBoolean("isFirst", false).putBoolean("isAutoLogin", true)
				.putString("username", "13900000001").putString("password", "secret1").commit();
		// Set before start, since the push id reported after sign-in is expected to equal it.
		String androidId = androidId();
		SplashActivity splash = start(SplashActivity.class);
		// opened only reads the start intent, so the main screen is not brought up here.
		assertEquals(MainActivityGroup.class.getName(), opened(splash).getComponent().getClassName());
		assertEquals(Backend.user("13900000001").userId, MyApplication.getPref().userId);
		await("push id", () -> androidId.equals(Backend.user("13900000001").pushId));
		// getNextStartedService takes intents off Robolectric's queue one at a time, so the wait
		// polls until the message service's intent appears.
		await("message service", () -> isMessageService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
	}

	@Test
	public void withoutAutoLoginOrForTheDemoAccountSignInOpens() {
		prefs().putBoolean("isFirst", false).putString("username", "13900000001").putString("password", "x").commit();
		next(start(SplashActivity.class), LoginActivity.class);

		// The demo account is never signed in by itself, and auto-login is switched off.
		prefs().putBoolean("isAutoLogin", true).putString("username", "12345678901").putString("password", "000000").commit();
		next(start(SplashActivity.class), LoginActivity.class);
		assertFalse(MyApplication.getPref().isAutoLogin);

		// A saved sign-in the server refuses shows the server's note and the sign-in screen.
		prefs().putBoolean("isAutoLogin", true).putString("username", "13900000001").commit();
		next(start(SplashActivity.class), LoginActivity.class);
		assertEquals("用户名或密码错误", latestToast());
		assertFalse(MyApplication.getPref().isAutoLogin);
	}

	@Test
	public void networkFailureShowsTheDialogAndOkEndsTheApp() throws Exception {
		// With the backend down, the init request fails.
		Backend.stop();
		try {
			SplashActivity splash = start(SplashActivity.class);
			Dialog dialog = awaitDialog();
			assertEquals("网络连接失败!", text(dialog, R.id.of_dialog_message));
			assertEquals("确定", text(dialog, R.id.of_dialog_ok));
			dialog.findViewById(R.id.of_dialog_ok).performClick();
			// Pressing OK kills the process; ShadowProcess records the pid instead.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
			assertTrue(splash.isFinishing());
		} finally {
			// Resets the killed list and restarts the backend for later tests, even when an
			// assertion fails.
			ShadowProcess.clearKilledProcesses();
			Backend.start();
		}
	}

	@Test
	public void acceptedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
		// A version newer than the app's makes the update check offer an update.
		Backend.newestVersion = "3.1.4";
		SplashActivity splash = start(SplashActivity.class);
		Dialog dialog = awaitDialog();
		assertEquals("版本更新", text(dialog, R.id.of_dialog_title));
		assertEquals("发现新版本，是否立即更新？", text(dialog, R.id.of_dialog_message));
		dialog.findViewById(R.id.of_dialog_ok).performClick();
		// Accepting closes the optional dialog and starts the download.
		assertFalse(dialog.isShowing());
		Intent install = awaitInstaller(splash);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must hold exactly the bytes the backend served for that version.
		assertEquals("zhaoTa 3.1.4", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void forcedUpdateKeepsItsDialogAndASkippedOneLetsTheStartGoOn() throws Exception {
		Backend.newestVersion = "3.1.4";
		Backend.forceUpdate = true;
		SplashActivity forced = start(SplashActivity.class);
		Dialog dialog = awaitDialog();
		assertEquals("发现新版本，请更新后使用", text(dialog, R.id.of_dialog_message));
		// A forced update hides the cancel button, so it cannot be skipped.
		assertEquals(View.GONE, dialog.findViewById(R.id.of_dialog_cancel).getVisibility());
		dialog.findViewById(R.id.of_dialog_ok).performClick();
		// OK keeps the forced dialog open and disables itself while the download runs.
		assertTrue(dialog.isShowing());
		assertFalse(dialog.findViewById(R.id.of_dialog_ok).isEnabled());
		awaitInstaller(forced);

		Backend.forceUpdate = false;
		SplashActivity splash = start(SplashActivity.class);
		// The forced dialog from the first screen may still be the latest one, so the wait needs a
		// different dialog.
		await("optional update dialog", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog optional = ShadowDialog.getLatestDialog();
		assertEquals("以后再说", text(optional, R.id.of_dialog_cancel));
		optional.findViewById(R.id.of_dialog_cancel).performClick();
		next(splash, MainHelpPagerActivity.class);
		// Skipping the update lets the start go on and fetch the init data.
		assertEquals(4, MyApplication.equipmentList.size());
	}

	@Test
	public void guideHasFourPagesAndSwipingPastTheLastOpensSignIn() {
		MainHelpPagerActivity guide = start(MainHelpPagerActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the last of the four pages without animation; idle lets the pager settle.
		pager.setCurrentItem(3, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pager.beginFakeDrag();
		// A leftward drag on the last page tries to go past it, which opens sign-in.
		pager.fakeDragBy(-40);
		pager.endFakeDrag();
		next(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guidePagesKeepTheirPicturesWhenTheScreenIsRecreated() {
		Intent intent = new Intent().setClassName("com.tordalia.findta", MainHelpPagerActivity.class.getName());
		ActivityController<MainHelpPagerActivity> guide = Robolectric.buildActivity(MainHelpPagerActivity.class, intent).setup();
		// Recreating makes the pager rebuild its pages from saved state.
		guide.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) guide.get().findViewById(R.id.pager);
		Set<Integer> pictures = new HashSet<Integer>();
		// By default ViewPager keeps only the current page and one neighbour, so on page 0 only
		// the first two pages are children.
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The support library wraps each page's view in a frame of its own.
			Drawable picture = ((ViewGroup) pager.getChildAt(i)).getChildAt(0).getBackground();
			// A page without a background adds 0, which makes the set unequal.
			pictures.add(picture == null ? 0 : shadowOf(picture).getCreatedFromResId());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(R.drawable.help01, R.drawable.help02)), pictures);
		guide.pause();
	}

	@Test
	public void guideButtonsSignInTheDemoAccountOrOpenSignIn() {
		String androidId = androidId();
		MainHelpPagerActivity guide = start(MainHelpPagerActivity.class);
		// Called directly; the demo account is expected to be signed in, with auto-login on.
		guide.onClickCustomer(null);
		assertEquals(MainActivityGroup.class.getName(), opened(guide).getComponent().getClassName());
		assertEquals("12345678901", MyApplication.getPref().username);
		assertTrue(MyApplication.getPref().isAutoLogin);
		await("message service", () -> isMessageService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
		// Checked after the wait, because the push id reaches the backend only after sign-in.
		assertEquals(androidId, Backend.user("12345678901").pushId);

		guide = start(MainHelpPagerActivity.class);
		guide.findViewById(R.id.btn_help).performClick();
		next(guide, LoginActivity.class);
	}

	static android.content.SharedPreferences.Editor prefs() {
		// Callers chain their puts and then commit, so the values are written before Splash
		// starts.
		return UserPrefenrence.getSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** Robolectric's device has no id of its own; a phone always has an Android id. */
	static String androidId() {
		// The Android id is set first, so that Utils.getIMEI returns it and can be compared with
		// the backend's push id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		return Utils.getIMEI(RuntimeEnvironment.getApplication());
	}

	static boolean isMessageService(Intent intent) {
		// The intent is null while no service start is queued.
		return intent != null && MessageService.class.getName().equals(intent.getComponent().getClassName());
	}

	/** Waits for the next screen the activity starts, without bringing it up. */
	static Intent opened(Activity from) {
		// A one-element array lets the lambda hand out the intent it found. Each
		// getNextStartedActivity call removes the intent it returns.
		Intent[] started = new Intent[1];
		await("next screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	private static Intent awaitInstaller(Activity from) {
		Intent install = opened(from);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		return install;
	}

	private static Dialog awaitDialog() {
		// The latest dialog must also be showing, since an older dialog stays the latest one after
		// it closes.
		await("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
