package replacement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tordalia.app.activity.SplashActivity;
import com.tordalia.findta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The start command's host (README: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false),
 * standing in for an Android device: it starts Backend and Gateway, points GIDGWThread at the
 * gateway, then starts the launcher SplashActivity under Robolectric with the manifest's
 * MyApplication, runs the main looper while the network threads work, follows the screens the
 * app starts and finishes, and prints each screen that comes to the front and each toast. It stops
 * once no screen and no toast has come for a few seconds. Its name matches none of surefire's
 * default includes, so "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	private static final long STEP_MS = 50;
	private static final long REST_MS = 5000;
	private static final long MAX_MS = 120000;

	private static class Screen {
		ActivityController<? extends Activity> controller;
		boolean resumed = true;
		boolean stopped;
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private int toasts;
	private String shown;

	@Test
	public void run() throws Exception {
		System.setProperty("gidgw.ip", "127.0.0.1");
		Backend.start();
		Gateway.start();
		try {
			front(Robolectric.buildActivity(SplashActivity.class).setup());
			// Real time (new Date), as the looper's clock is the one this loop moves on.
			long begin = new Date().getTime();
			long changed = begin;
			// Unlike a device, where the app runs until it is closed, this run also ends once
			// REST_MS passes with no new screen or toast, or after MAX_MS in all, and leaves the
			// front screen as it is.
			while (!stack.isEmpty() && new Date().getTime() - changed < REST_MS && new Date().getTime() - begin < MAX_MS) {
				Thread.sleep(STEP_MS);
				// The main looper runs only here, in STEP_MS slices between checks, and not
				// without pause as it would on a device.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
				if (step()) {
					changed = new Date().getTime();
				}
			}
			System.out.println(stack.isEmpty() ? "[RunApp] the app has closed" : "[RunApp] rests on " + describe(top().controller.get()));
		} finally {
			Gateway.stop();
			Backend.stop();
		}
	}

	/** Takes in new toasts, started and finished screens; true when something came. */
	private boolean step() {
		boolean changed = false;
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("[RunApp] toast: " + ShadowToast.getTextOfLatestToast());
			changed = true;
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			changed = true;
			Class<? extends Activity> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (Exception e) {
				// An intent for a class outside this program, which a device would hand to another
				// app, is only printed here and opens nothing.
				System.out.println("[RunApp] leaves the app: " + intent);
				continue;
			}
			Screen below = stack.isEmpty() ? null : top();
			if (below != null && below.resumed) {
				below.controller.pause();
				below.resumed = false;
			}
			front(Robolectric.buildActivity(type, intent).setup());
			if (below != null && !below.stopped) {
				below.controller.stop();
				below.stopped = true;
			}
		}
		boolean topGone = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.controller.get().isFinishing()) {
				if (screen.resumed) {
					screen.controller.pause();
				}
				if (!screen.stopped) {
					screen.controller.stop();
				}
				screen.controller.destroy();
				stack.remove(i);
				topGone |= i == stack.size();
			}
		}
		if (topGone && !stack.isEmpty() && !top().resumed) {
			top().controller.restart().resume();
			top().resumed = true;
			top().stopped = false;
			shown = null;
		}
		// Also a group's embedded screen, or a title, that comes later.
		if (!stack.isEmpty() && !describe(top().controller.get()).equals(shown)) {
			shown = describe(top().controller.get());
			System.out.println("[RunApp] screen: " + shown);
			changed = true;
		}
		return changed;
	}

	private void front(ActivityController<? extends Activity> controller) {
		Screen screen = new Screen();
		screen.controller = controller;
		stack.add(screen);
		shown = describe(controller.get());
		System.out.println("[RunApp] screen: " + shown);
	}

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	/** Class and title: the OFActionBar title if the screen has one, else the activity's label. */
	private static String describe(Activity activity) {
		String name = activity.getClass().getSimpleName();
		Activity shown = activity;
		if (activity instanceof ActivityGroup && ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
			shown = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
			name += " > " + shown.getClass().getSimpleName();
		}
		CharSequence title = null;
		View view = shown.findViewById(R.id.actionbar_title);
		if (view instanceof TextView) {
			title = ((TextView) view).getText();
		}
		if (title == null || title.length() == 0) {
			title = shown.getTitle();
		}
		return name + " \"" + title + "\"";
	}
}
