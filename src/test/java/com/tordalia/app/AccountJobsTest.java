/*
 * Drives the account screens through their buttons against the backend replacement. It checks what
 * they save in preferences, which screen they open next, which toasts they show and what the
 * backend records. Each test adds the users it needs with Backend.addUser and waits for network
 * replies with await or awaitToast. The helpers from AppTestCase run screens in the order a user
 * would.
 */
package com.tordalia.app;

import static com.tordalia.app.StartJobsTest.isMessageService;
import static com.tordalia.app.StartJobsTest.opened;
import static com.tordalia.app.StartJobsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordalia.app.activity.AboutActivity;
import com.tordalia.app.activity.DeviceBuyWeb;
import com.tordalia.app.activity.DeviceManagerActivity;
import com.tordalia.app.activity.FixPwdActivity;
import com.tordalia.app.activity.ForgetPasswordActivity;
import com.tordalia.app.activity.HelpActivity;
import com.tordalia.app.activity.LoginActivity;
import com.tordalia.app.activity.RegisterActivity;
import com.tordalia.app.activity.SettingActivity;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.service.GIDPostService;
import com.tordalia.app.ui.home.MainActivityGroup;
import com.tordalia.findta.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import replacement.Backend;

/** Sign-in, registration, forgotten and changed password, settings and about. */
public class AccountJobsTest extends AppTestCase {

	/**
	 * An eleven-digit number kept apart from the demo account 12345678901, which the backend
	 * already knows.
	 */
	private static final String PHONE = "13900000001";

	@Test
	public void signInSavesItOpensTheMainScreenSyncsThePushIdAndStartsMessages() {
		Backend.addUser(PHONE, "secret1");
		// Read before sign-in so the test can compare it with the push id the backend stores
		// afterwards.
		String androidId = StartJobsTest.androidId();
		LoginActivity login = start(LoginActivity.class);
		login(login, PHONE, "secret1");
		assertEquals(MainActivityGroup.class.getName(), opened(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(PHONE, MyApplication.getPref().oldname);
		assertEquals("secret1", MyApplication.getPref().password);
		assertTrue(MyApplication.getPref().isAutoLogin);
		assertEquals(Backend.user(PHONE).userId, MyApplication.getPref().userId);
		// The message service starts after the sign-in reply, so the test waits for it and does
		// not check once.
		await("message service", () -> isMessageService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
		assertEquals(androidId, Backend.user(PHONE).pushId);
		assertEquals("1", Backend.user(PHONE).firstOpen);
	}

	/** A progress shown again after closing stays up past the earlier one's twenty-second timeout. */
	@Test
	public void reopenedProgressOutlivesTheEarlierTimeout() {
		LoginActivity login = start(LoginActivity.class);
		login.showProgressBar();
		login.dismssProgressBar();
		// The progress is shown again 15 s after the first one, and the assert comes 21 s after
		// the first showing. That is past the first one's 20 s timeout but only 6 s into the
		// second.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		login.showProgressBar();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signInRefusesEmptyEntriesAndShowsTheServersNote() {
		LoginActivity login = start(LoginActivity.class);
		login(login, "", "secret1");
		assertEquals("请输入手机号", latestToast());
		// A password of a single space is refused like an empty one.
		login(login, PHONE, " ");
		assertEquals("请输入密码", latestToast());
		// The demo number with a wrong password reaches the server, so the refusal arrives as an
		// asynchronous toast.
		login(login, "12345678901", "wrong");
		awaitToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed sign-in leaves the saved username unset.
		assertNull(MyApplication.getPref().username);
	}

	@Test
	public void signInLinksOpenTheDemoAccountRegistrationAndForgotPassword() {
		LoginActivity login = start(LoginActivity.class);
		// The demo button signs in as the demo account without any typed entries.
		login.findViewById(R.id.btn_demo).performClick();
		assertEquals(MainActivityGroup.class.getName(), opened(login).getComponent().getClassName());
		assertEquals("12345678901", MyApplication.getPref().username);

		login = start(LoginActivity.class);
		login.mActionBar.getRightButton().performClick();
		next(login, RegisterActivity.class);
		login.findViewById(R.id.forgetword).performClick();
		next(login, ForgetPasswordActivity.class);
	}

	@Test
	public void savedCredentialsAreFilledInExceptTheDemoAccounts() {
		// The oldName and oldPass keys fill in the sign-in fields when the screen starts.
		prefs().putString("oldName", PHONE).putString("oldPass", "secret1").commit();
		LoginActivity login = start(LoginActivity.class);
		assertEquals(PHONE, edit(login, R.id.edittext_username).getText().toString());
		assertEquals("secret1", edit(login, R.id.edittext_password).getText().toString());

		// Saved demo credentials are not filled in.
		prefs().putString("oldName", "12345678901").putString("oldPass", "000000").commit();
		login = start(LoginActivity.class);
		assertEquals("", edit(login, R.id.edittext_username).getText().toString());
	}

	@Test
	public void registrationWithTheSmsCodeCreatesAnAccountThatSignsIn() {
		LoginActivity login = start(LoginActivity.class);
		login.mActionBar.getRightButton().performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		edit(register, R.id.edittext_username1).setText(PHONE);
		Button verif = (Button) register.findViewById(R.id.verifBtn);
		verif.performClick();
		assertEquals("信息已发送，请稍后将您收到的验证码填入其中", latestToast());
		awaitToast("验证码已发送手机");
		// While the code is pending, the button counts down, with its text ending in the seconds
		// unit, and ignores clicks.
		assertTrue(verif.getText().toString().endsWith("秒"));
		assertFalse(verif.isClickable());
		// Registration codes are of type "1"; the forgotten-password flow uses type "2".
		edit(register, R.id.edittext_verif).setText(Backend.lastCode(PHONE, "1"));
		edit(register, R.id.edittext_password1).setText("secret1");
		register.findViewById(R.id.btn_register).performClick();
		awaitToast("注册成功");
		assertEquals("secret1", Backend.user(PHONE).password);

		login = next(register, LoginActivity.class);
		assertEquals(PHONE, edit(login, R.id.edittext_username).getText().toString());
		// Signs in with the entries the register screen left on the new sign-in screen, with no
		// typing.
		login.onClickLogin(null);
		assertEquals(MainActivityGroup.class.getName(), opened(login).getComponent().getClassName());
		assertEquals(Backend.user(PHONE).userId, MyApplication.getPref().userId);
	}

	@Test
	public void registrationChecksThePhoneThePasswordAndTheCode() {
		RegisterActivity register = start(RegisterActivity.class);
		register.findViewById(R.id.verifBtn).performClick();
		assertEquals("手机号不能为空", latestToast());
		// Ten digits, one short, so the format check fails both for sending a code and for
		// registering.
		edit(register, R.id.edittext_username1).setText("1390000000");
		register.findViewById(R.id.verifBtn).performClick();
		assertEquals("手机号格式不正确，请重新输入", latestToast());
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("手机号格式不正确，请重新输入", latestToast());

		// The demo number is already registered, so the server refuses to send it a code.
		edit(register, R.id.edittext_username1).setText("12345678901");
		register.findViewById(R.id.verifBtn).performClick();
		awaitToast("该手机号已注册");

		edit(register, R.id.edittext_username1).setText(PHONE);
		edit(register, R.id.edittext_verif).setText("000000");
		// The password length is checked locally before any request; only with "secret1" does the
		// wrong code reach the server.
		edit(register, R.id.edittext_password1).setText("abc");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("密码长度不符合限制，请重新输入！", latestToast());
		edit(register, R.id.edittext_password1).setText("secret1");
		register.findViewById(R.id.btn_register).performClick();
		awaitToast("验证码错误");
		// A refused code creates no account and keeps the screen open.
		assertNull(Backend.user(PHONE));
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithACodeOfTypeTwo() {
		Backend.addUser(PHONE, "secret1");
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.forgetword).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		edit(forget, R.id.edittext_username1).setText(PHONE);
		forget.findViewById(R.id.verifBtn).performClick();
		awaitToast("信息已发送，请稍后将您收到的验证码填入其中");
		// The code is generated by the request the button starts, so the test waits for it to
		// exist before reading it.
		await("code", () -> Backend.lastCode(PHONE, "2") != null);
		edit(forget, R.id.edittext_verif).setText(Backend.lastCode(PHONE, "2"));
		edit(forget, R.id.edittext_password1).setText("secret2");
		forget.findViewById(R.id.btn_register).performClick();
		await("reset", forget::isFinishing);
		// Signing in with the new password shows that the reset reached the backend.
		signIn(PHONE, "secret2");
	}

	@Test
	public void forgottenPasswordNeedsARegisteredPhoneAndTheRightCode() {
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		edit(forget, R.id.edittext_username1).setText(PHONE);
		forget.findViewById(R.id.verifBtn).performClick();
		// An unregistered phone gets no code.
		awaitToast("该手机号尚未注册");

		Backend.addUser(PHONE, "secret1");
		// Once the phone is registered, a wrong code still leaves the old password in place.
		edit(forget, R.id.edittext_verif).setText("000000");
		edit(forget, R.id.edittext_password1).setText("secret2");
		forget.findViewById(R.id.btn_register).performClick();
		awaitToast("验证码错误");
		assertEquals("secret1", Backend.user(PHONE).password);
		assertFalse(forget.isFinishing());
	}

	@Test
	public void changedPasswordSignsInAgain() {
		Backend.addUser(PHONE, "secret1");
		signIn(PHONE, "secret1");
		SettingActivity setting = start(SettingActivity.class);
		setting.findViewById(R.id.fixPwd).performClick();
		FixPwdActivity fix = next(setting, FixPwdActivity.class);
		// The first field takes the new password and the second its confirmation, as the toasts in
		// the next test show.
		edit(fix, R.id.old_password_edit).setText("secret2");
		edit(fix, R.id.new_password_edit).setText("secret2");
		fix.findViewById(R.id.findcode_btn).performClick();
		awaitToast("密码修改成功");
		assertEquals("secret2", Backend.user(PHONE).password);
		// After a change, the settings screen closes and the sign-in screen opens with the new
		// password filled in.
		assertTrue(setting.isFinishing());

		LoginActivity login = next(fix, LoginActivity.class);
		assertEquals("secret2", edit(login, R.id.edittext_password).getText().toString());
		login.onClickLogin(null);
		assertEquals(MainActivityGroup.class.getName(), opened(login).getComponent().getClassName());
	}

	@Test
	public void passwordChangeNeedsTwoEqualEntriesAndRefusesTheDemoAccount() {
		// The demo account is refused only after the two entries pass their checks, so each
		// earlier toast is reached first.
		signIn("12345678901", "000000");
		FixPwdActivity fix = start(FixPwdActivity.class);
		fix.findViewById(R.id.findcode_btn).performClick();
		assertEquals("请输入新密码", latestToast());
		edit(fix, R.id.old_password_edit).setText("secret2");
		fix.findViewById(R.id.findcode_btn).performClick();
		assertEquals("请再次输入新密码以确认", latestToast());
		edit(fix, R.id.new_password_edit).setText("secret3");
		fix.findViewById(R.id.findcode_btn).performClick();
		assertEquals("两次输入密码不一样", latestToast());
		edit(fix, R.id.new_password_edit).setText("secret2");
		fix.findViewById(R.id.findcode_btn).performClick();
		assertEquals("游客账户不能修改密码", latestToast());
		assertEquals("000000", Backend.user("12345678901").password);
	}

	@Test
	public void settingItemsOpenTheirScreensAndAboutShowsTheVersion() {
		SettingActivity setting = start(SettingActivity.class);
		// Items and screens are paired by index; the loop checks each click against the screen at
		// the same position.
		int[] items = { R.id.equipmentManager, R.id.fixPwd, R.id.about, R.id.statement };
		Class<?>[] screens = { DeviceManagerActivity.class, FixPwdActivity.class, HelpActivity.class, DeviceBuyWeb.class };
		Intent intent = null;
		for (int i = 0; i < items.length; i++) {
			setting.findViewById(items[i]).performClick();
			intent = opened(setting);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		// intent is left from the last item, so this checks the extra on the screen the statement
		// item opens.
		assertEquals(-1, intent.getIntExtra("type", 0));
		setting.findViewById(R.id.aboutTa).performClick();
		AboutActivity about = next(setting, AboutActivity.class);
		assertEquals("版本号：v3.1.3", ((TextView) about.findViewById(R.id.shelp_version)).getText().toString());
	}

	@Test
	public void logoutClearsTheSavedNameAndPasswordAndShowsSignIn() {
		Backend.addUser(PHONE, "secret1");
		signIn(PHONE, "secret1");
		SettingActivity setting = start(SettingActivity.class);
		// Signing out clears the saved username and password but keeps the phone in the sign-in
		// field.
		setting.findViewById(R.id.cancel).performClick();
		LoginActivity login = next(setting, LoginActivity.class);
		assertEquals("", MyApplication.getPref().username);
		assertEquals("", MyApplication.getPref().password);
		assertTrue(setting.isFinishing());
		assertEquals(PHONE, edit(login, R.id.edittext_username).getText().toString());
	}

	/** The keys sign-in writes and the main screen's first start reads back through getPref(). */
	@Test
	public void preferenceKeysWrittenBySignInAreReadBack() {
		assertTrue(MyApplication.getPref().isFirstOpen);
		assertNull(MyApplication.getPref().privateDevice);
		LoginActivity login = start(LoginActivity.class);
		// The customer entry signs in as the demo account and saves its credentials and its single
		// device.
		login.onClickCustomer(null);
		MainActivityGroup main = next(login, MainActivityGroup.class);
		UserPrefenrence pref = MyApplication.getPref();
		assertEquals("12345678901", pref.oldname);
		assertEquals("000000", pref.oldpass);
		List<List<String>> devices = pref.privateDevice;
		assertEquals(1, devices.size());
		assertEquals("860000000000001", devices.get(0).get(0));
		assertEquals("演示设备", devices.get(0).get(1));

		// The main screen's first start clears isFirstOpen and shows a tip; track upload stays off
		// until the tip is confirmed.
		await("first-start tip", () -> !MyApplication.getPref().isFirstOpen);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(MyApplication.getPref().needGIDPost);
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("track upload choice", () -> MyApplication.getPref().needGIDPost);
		Intent service = shadowOf(main).getNextStartedService();
		// Other services start too, so the queue is read until GIDPostService turns up.
		while (service != null && !GIDPostService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(main).getNextStartedService();
		}
		assertEquals(GIDPostService.class.getName(), service.getComponent().getClassName());
	}

	/**
	 * Fills both fields and taps sign-in without waiting; callers wait for the result themselves.
	 */
	private static void login(LoginActivity login, String phone, String password) {
		edit(login, R.id.edittext_username).setText(phone);
		edit(login, R.id.edittext_password).setText(password);
		login.onClickLogin(null);
	}

	private static EditText edit(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}
}
