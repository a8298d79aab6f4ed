/*
 * Base for the app's Robolectric tests. It starts the backend and gateway replacements once per
 * class and resets the backend before each test. It records every screen it brings up so it can
 * pause them after the test. Because requests run on OFNetWorkThread instances and post their
 * replies to the main looper, await keeps idling that looper while real time passes. start, next
 * and signIn build screens in the order a user would reach them.
 */
package com.tordalia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordalia.app.activity.LoginActivity;
import com.tordalia.app.net.OFNetWorkThread;
import com.tordalia.app.widget.CToast;
import com.tordalia.findta.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import replacement.Backend;
import replacement.Gateway;

/**
 * Runs the app as Android would under Robolectric, against the backend and gateway replacements
 * on loopback. Replies arrive on network threads, so tests wait for them while the main looper and
 * its clock run on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Shared by all tests in a class. show adds to it and pauseScreens empties it after each test.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServers() throws IOException {
		Backend.start();
		Gateway.start();
	}

	@Before
	public void resetState() {
		Backend.reset();
		// Clears the static toast instance so a test does not begin with one left from an earlier
		// test.
		CToast.instance = null;
	}

	/**
	 * Lets the requests a test started end and hands their replies to its screens, then pauses the
	 * screens, so neither a reply nor the map's refresh timer posts into a later test.
	 */
	@After
	public void pauseScreens() {
		// Must come before pausing, so replies are handed on while their screens still run.
		awaitRequests();
		for (ActivityController<?> screen : screens) {
			screen.pause();
		}
		screens.clear();
	}

	/** Waits until no request thread runs and the main looper has handed on the replies they posted. */
	public static void awaitRequests() {
		await("requests to end", () -> !requestRunning() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static boolean requestRunning() {
		// A request counts as running while any live thread is an OFNetWorkThread.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof OFNetWorkThread) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper, advancing its clock with real time, until the condition holds. */
	public static void await(String what, BooleanSupplier condition) {
		// Fails after 15 s of real time. Each round moves the looper clock 20 ms and sleeps 20 ms,
		// so app timers keep pace with the network threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The sleep gives network threads time to run between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// The intent is aimed at the app package com.tordalia.findta so the screen resolves as it
		// would when the app starts it.
		intent.setClassName("com.tordalia.findta", cls.getName());
		return show(Robolectric.buildActivity(cls, intent));
	}

	/** Waits until the screen starts another one, then brings that one up as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		// The one-element array carries the intent out of the lambda. The first started activity
		// ends the wait, so a different screen started first makes the test fail.
		await(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(started[0].getComponent());
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but started " + started[0].getComponent().getClassName());
		}
		return show(Robolectric.buildActivity(expected, started[0]));
	}

	private static <T extends Activity> T show(ActivityController<T> screen) {
		screens.add(screen);
		// setup runs the screen through create, start, post-create and resume, so it is ready for
		// clicks.
		return screen.setup().get();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(latestToast()));
	}

	/**
	 * Signs in through the login screen as a user does, and forgets the main screen that the
	 * sign-in starts, so a later next() waits for the screen the test itself asks for.
	 */
	public static void signIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.edittext_username)).setText(phone);
		((EditText) login.findViewById(R.id.edittext_password)).setText(password);
		login.onClickLogin(null);
		// The saved username changes only when sign-in succeeds, so this waits for the reply.
		await("sign-in", () -> phone.equals(MyApplication.getPref().username));
		forgetStarted();
	}

	/** The texts of a list's rows, as its adapter binds them (headers and footers left out). */
	public static List<String> rowTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// The adapter's count includes headers and footers. With 1 header, 5 rows and 1 footer,
		// the count is 7 and positions 1 to 5 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so the texts come from
			// binding and not from the screen.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** The row on screen whose text view shows the text, laying the list out first. */
	public static View rowView(ListView list, int textId, String text) {
		// Runs pending layout so the list's children are the rows now on screen.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(textId);
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Forgets the screens started so far (such as the main screen the sign-in starts). */
	public static void forgetStarted() {
		// Each call removes one recorded start; the empty loop drains them all.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Runs the main looper for a while of real time, long enough for a request to be answered. */
	public static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Goes through await so the main looper keeps running during the wait.
		await("pause", () -> System.currentTimeMillis() >= end);
	}
}
