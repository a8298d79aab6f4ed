/*
 * Robolectric tests that drive the message screens against the Backend from the replacement
 * package. A signed-in user opens the home map, whose mail icon reflects the unread counts, then
 * the list of message types with per-type counts and remind switches saved into
 * Backend.user(...).remind, then a type's paged message list, the notice list and news details.
 * The tests share state through the Backend's user records, MyApplication.messageCounts and the
 * broadcast intents the shadow application records. They end with MessageService polling until
 * sign-out. Helpers such as start, next, await and signIn come from AppTestCase.
 */
package com.tordalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tordalia.app.activity.ActivityInfoDetailsActivity;
import com.tordalia.app.activity.LoginActivity;
import com.tordalia.app.activity.MainHomeActivity;
import com.tordalia.app.activity.MessageDetailActivity;
import com.tordalia.app.activity.MessageListActivity;
import com.tordalia.app.activity.NewsActivity;
import com.tordalia.app.activity.SettingActivity;
import com.tordalia.app.adapter.MessageListAdapter;
import com.tordalia.app.service.MessageService;
import com.tordalia.app.ui.home.MainActivityGroup;
import com.tordalia.findta.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import replacement.Backend;

/** Message types and their messages, news, and the message service. */
public class MessageJobsTest extends AppTestCase {

	/**
	 * Account most tests sign in with using password "000000"; Backend.user(PHONE) reads that
	 * account's server-side record, so tests can check saved settings or change the password to
	 * force a refusal.
	 */
	static final String PHONE = "12345678901";

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Casts the group's current embedded activity, so it throws ClassCastException if the group
	 * shows anything but MainHomeActivity.
	 */
	static MainHomeActivity map() {
		MainActivityGroup group = start(MainActivityGroup.class);
		return (MainHomeActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Gives the resource id the right action-bar button was created from, or 0 while it is hidden,
	 * so awaits can compare it with R.drawable.tips_email (unread) or R.drawable.email (none).
	 */
	static int mailIcon(MainHomeActivity map) {
		ImageButton icon = map.mActionBar.getRightBtn();
		return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
	}

	/** The row of a message type as the list shows it, laid out. */
	static View typeRow(MessageListActivity types, int position) {
		// Idling the main looper first lets pending adapter and layout work run, so the rows
		// exist. getChildAt counts from the first visible row, hence the subtraction, and gives
		// null for a row scrolled out of view.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) types.findViewById(R.id.listView1);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The unread count a type's row shows, "" when none. */
	static String unread(MessageListActivity types, int position) {
		TextView count = (TextView) typeRow(types, position).findViewById(R.id.msgtype_num);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	static ToggleButton toggle(MessageListActivity types, int position) {
		return (ToggleButton) typeRow(types, position).findViewById(R.id.my_toogle);
	}

	/**
	 * Clicks the laid-out row with position and id both set to the row's position, then waits for
	 * the activity of the expected class that the click starts.
	 */
	static <T extends Activity> T openType(MessageListActivity types, int position, Class<T> expected) {
		ListView list = (ListView) types.findViewById(R.id.listView1);
		list.performItemClick(typeRow(types, position), position, position);
		return next(types, expected);
	}

	/**
	 * Counts only the "com.tordalia.msg.receiver" broadcasts in the application's recorded list.
	 * That list only grows during a test, so callers compare a count taken before an action with
	 * one taken after.
	 */
	static int broadcasts() {
		int n = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += "com.tordalia.msg.receiver".equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void messageTypesShowTheServerCountsAndSaveTheRemindSettings() {
		signIn(PHONE, "000000");
		forgetStarted();
		MainHomeActivity map = map();
		// Waiting for the unread icon means the counts have arrived before the type list reads
		// them. Row 0 (notices) shows no count and rows 1 and 2 show one each.
		await("unread mail icon", () -> mailIcon(map) == R.drawable.tips_email);
		map.mActionBar.getRightBtn().performClick();
		MessageListActivity types = next(map, MessageListActivity.class);
		assertEquals(Arrays.asList("", "1", "1"), Arrays.asList(unread(types, 0), unread(types, 1), unread(types, 2)));

		// The first press enters switch mode. Toggles appear only on rows 1 and 2, while row 0
		// stays GONE.
		types.mActionBar.getRightButton().performClick();
		await("remind settings", () -> toggle(types, 2).getVisibility() == View.VISIBLE && toggle(types, 2).isChecked());
		assertEquals(View.GONE, toggle(types, 0).getVisibility());
		// Unchecking row 2 and pressing the button again saves. On the server "21" becomes "0" and
		// "20" keeps "1", so row 2 is the offline type and row 1 the low-battery type.
		toggle(types, 2).performClick();
		types.mActionBar.getRightButton().performClick();
		awaitToast("设置成功");
		assertEquals("0", Backend.user(PHONE).remind.get("21"));
		assertEquals("1", Backend.user(PHONE).remind.get("20"));
	}

	@Test
	public void savingSendsOnlyTheChangedSettingsAndARefusalPutsThemBack() {
		signIn(PHONE, "000000");
		forgetStarted();
		MessageListActivity types = start(MessageListActivity.class);
		types.mActionBar.getRightButton().performClick();
		await("remind settings", () -> toggle(types, 1).isChecked() && toggle(types, 2).isChecked());
		// Meanwhile the low-battery reminder is turned off elsewhere; saving the offline one keeps that.
		Backend.user(PHONE).remind.put("20", "0");
		toggle(types, 2).performClick();
		types.mActionBar.getRightButton().performClick();
		awaitToast("设置成功");
		assertEquals("0", Backend.user(PHONE).remind.get("20"));
		assertEquals("0", Backend.user(PHONE).remind.get("21"));

		// Nothing changed: leaving switch mode sends nothing.
		types.mActionBar.getRightButton().performClick();
		await("remind settings again", () -> toggle(types, 2).getVisibility() == View.VISIBLE && !toggle(types, 1).isChecked());
		Backend.user(PHONE).remind.put("20", "1");
		types.mActionBar.getRightButton().performClick();
		pause(500);
		assertEquals("1", Backend.user(PHONE).remind.get("20"));
		assertEquals(View.GONE, toggle(types, 2).getVisibility());

		// A refused save shows the note and puts the switch back.
		types.mActionBar.getRightButton().performClick();
		// Row 1 is checked again because the reload picked up the "1" set above.
		await("remind settings once more", () -> toggle(types, 1).isChecked() && !toggle(types, 2).isChecked());
		toggle(types, 2).performClick();
		// A changed server password makes the next save fail with the wrong-credentials toast. The
		// server's "21" stays "0", and the toggle returns to unchecked and is hidden.
		Backend.user(PHONE).password = "111111";
		types.mActionBar.getRightButton().performClick();
		awaitToast("用户名或密码错误，请重新登录");
		assertEquals("0", Backend.user(PHONE).remind.get("21"));
		assertTrue(!toggle(types, 2).isChecked());
		assertEquals(View.GONE, toggle(types, 2).getVisibility());
	}

	@Test
	public void aTypeListsItsMessagesUnderItsTitleAndClearsItsCount() {
		signIn(PHONE, "000000");
		forgetStarted();
		MainHomeActivity map = map();
		await("unread mail icon", () -> mailIcon(map) == R.drawable.tips_email);
		MessageListActivity types = start(MessageListActivity.class);
		assertEquals("1", unread(types, 1));
		MessageDetailActivity detail = openType(types, 1, MessageDetailActivity.class);
		assertEquals("低电提醒", text(detail, R.id.actionbar_title));
		// Opening a type resets its entry in MyApplication.messageCounts to 0 right away.
		assertEquals(Integer.valueOf(0), MyApplication.messageCounts.get("20"));
		ListView list = (ListView) detail.findViewById(R.id.messagelist);
		await("messages", () -> rowTexts(list, R.id.detail).equals(Arrays.asList("设备【演示设备】电量低，请及时充电")));
		assertEquals("消息提醒", rowTexts(list, R.id.title).get(0));
	}

	@Test
	public void messagesComePageByPageAndATapMakesTheMapRecount() {
		signIn(PHONE, "000000");
		forgetStarted();
		String userId = Backend.user(PHONE).userId;
		// The 25 added messages plus the one seeded offline message make 26. The first page shows
		// 20 rows. Selecting row 19, the last loaded, brings the remaining 6 rows, and the seeded
		// message comes last at index 25.
		for (int i = 1; i <= 25; i++) {
			Backend.addMessage(userId, 21, "离线 " + i);
		}
		MainHomeActivity map = map();
		await("unread mail icon", () -> mailIcon(map) == R.drawable.tips_email);
		MessageDetailActivity detail = start(MessageDetailActivity.class, new Intent().putExtra("msgType", "21"));
		ListView list = (ListView) detail.findViewById(R.id.messagelist);
		await("first page", () -> rowTexts(list, R.id.detail).size() == 20);
		list.setSelection(19);
		await("second page", () -> rowTexts(list, R.id.detail).size() == 26);
		assertEquals("设备【演示设备】已离线", rowTexts(list, R.id.detail).get(25));

		// Only the low-battery message is left unread; a tap has the map count again.
		int before = broadcasts();
		// Idling lays out the rows. The click passes the first visible position together with
		// child 0.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
		await("map recount", () -> broadcasts() > before);
		assertEquals(R.drawable.tips_email, mailIcon(map));
	}

	@Test
	public void aDetailScreenOpenedAgainWithAnotherTypeShowsThatType() {
		signIn(PHONE, "000000");
		forgetStarted();
		// Because the controller keeps one instance, newIntent delivers the "21" intent to the
		// same screen. Its title and rows must then switch from the low-battery type to the
		// offline type.
		Intent lowBattery = new Intent().setClassName("com.tordalia.findta", MessageDetailActivity.class.getName()).putExtra("msgType", "20");
		ActivityController<MessageDetailActivity> screen = Robolectric.buildActivity(MessageDetailActivity.class, lowBattery).setup();
		MessageDetailActivity detail = screen.get();
		ListView list = (ListView) detail.findViewById(R.id.messagelist);
		await("low battery", () -> rowTexts(list, R.id.detail).equals(Arrays.asList("设备【演示设备】电量低，请及时充电")));
		screen.newIntent(new Intent(lowBattery).putExtra("msgType", "21"));
		assertEquals("离线提醒", text(detail, R.id.actionbar_title));
		await("offline", () -> rowTexts(list, R.id.detail).equals(Arrays.asList("设备【演示设备】已离线")));
		screen.pause();
	}

	@Test
	public void clearingTheMessageListAdapterEmptiesItsRows() {
		// Needs no sign-in: the adapter is built on the application context and checked on its
		// own.
		MessageListAdapter adapter = new MessageListAdapter(RuntimeEnvironment.getApplication());
		adapter.setData(new ArrayList<String>(Arrays.asList("离线 1", "离线 2")));
		adapter.clear();
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void theNoticeTypeListsTheNewsAndATapOpensOne() {
		signIn(PHONE, "000000");
		forgetStarted();
		MessageListActivity types = start(MessageListActivity.class);
		MessageDetailActivity notices = openType(types, 0, MessageDetailActivity.class);
		assertEquals("公告通知", text(notices, R.id.actionbar_title));
		ListView list = (ListView) notices.findViewById(R.id.messagelist);
		await("notices", () -> rowTexts(list, R.id.title).equals(Arrays.asList("新增历史轨迹回放功能", "系统维护通知")));
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the first notice opens its details, and the details title must match that row's
		// title.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityInfoDetailsActivity news = next(notices, ActivityInfoDetailsActivity.class);
		await("news", () -> text(news, R.id.marketing_detail_title).equals("新增历史轨迹回放功能"));
	}

	@Test
	public void newsShowsTitleDateTextAndPicture() {
		// The date must match two-digit month-day and hour:minute. The body holds a text view,
		// whose text keeps three leading tabs, followed by an image view.
		ActivityInfoDetailsActivity news = start(ActivityInfoDetailsActivity.class, new Intent().putExtra("newsId", "2"));
		await("news", () -> news.findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
		assertEquals("资讯详情", text(news, R.id.actionbar_title));
		assertEquals("新增历史轨迹回放功能", text(news, R.id.marketing_detail_title));
		assertTrue(text(news, R.id.marketing_detail_date).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		LinearLayout body = (LinearLayout) news.findViewById(R.id.marketing_msgcontent_LinearLayout);
		assertEquals(2, body.getChildCount());
		assertEquals("\t\t\t在历史轨迹页点击播放，即可回放设备当天的行动路线。", ((TextView) body.getChildAt(0)).getText().toString());
		ImageView picture = (ImageView) body.getChildAt(1);
		// The backend's pictures are 48 px squares; a failed load would show the delete icon.
		await("picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 48);
	}

	@Test
	public void unknownNewsShowsTheRetryPanelAndRetryLoadsAgain() throws IOException {
		// An id the Backend does not know shows the retry panel and leaves the content INVISIBLE,
		// not GONE.
		ActivityInfoDetailsActivity unknown = start(ActivityInfoDetailsActivity.class, new Intent().putExtra("newsId", "99"));
		await("retry panel", () -> unknown.findViewById(R.id.loading_fail).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.main_content).getVisibility());

		// The finally block restarts the Backend even if the await fails, so later steps and tests
		// still have a server.
		Backend.stop();
		ActivityInfoDetailsActivity news;
		try {
			news = start(ActivityInfoDetailsActivity.class, new Intent().putExtra("newsId", "1"));
			await("retry panel", () -> news.findViewById(R.id.loading_fail).getVisibility() == View.VISIBLE);
		} finally {
			Backend.start();
		}
		// The retry click hides the fail panel at once, and the reload then succeeds because the
		// Backend is running again.
		news.findViewById(R.id.btn_loadcontacts).performClick();
		assertEquals(View.INVISIBLE, news.findViewById(R.id.loading_fail).getVisibility());
		await("news", () -> text(news, R.id.marketing_detail_title).equals("系统维护通知"));
		assertEquals(View.VISIBLE, news.findViewById(R.id.main_content).getVisibility());
	}

	@Test
	public void noticeListOpenedByIntentListsTheNoticesAndOpensOne() {
		signIn(PHONE, "000000");
		forgetStarted();
		NewsActivity notices = start(NewsActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.dev_manage_listview);
		await("notices", () -> rowTexts(list, R.id.news_item_title).equals(Arrays.asList("新增历史轨迹回放功能", "系统维护通知")));
		shadowOf(Looper.getMainLooper()).idle();
		// The second notice row carries newsId "1", which is passed on in the opened screen's
		// intent.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ActivityInfoDetailsActivity news = next(notices, ActivityInfoDetailsActivity.class);
		assertEquals("1", news.getIntent().getStringExtra("newsId"));
		await("news", () -> text(news, R.id.marketing_detail_title).equals("系统维护通知"));
	}

	@Test
	public void messageServicePollsTheCountsUntilSignOut() {
		// A fresh account with one device starts with no unread messages, so the mail icon first
		// shows R.drawable.email.
		String userId = Backend.addUser("13900000000", "123456");
		Backend.addDevice(userId, "860000000000009", "手表", "2");
		signIn("13900000000", "123456");
		forgetStarted();
		// The one-element array lets the lambda keep the intent it found. The await keeps taking
		// started-service intents until one names MessageService.
		Intent[] started = new Intent[1];
		await("message service started", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(MessageService.class.getName()));
		// Robolectric only records startService, so the service is created and started by hand
		// with the recorded intent.
		MessageService service = Robolectric.buildService(MessageService.class, started[0]).create().startCommand(0, 1).get();
		MainHomeActivity map = map();
		MessageListActivity types = start(MessageListActivity.class);
		await("no unread mail", () -> mailIcon(map) == R.drawable.email);
		int polls = broadcasts();

		Backend.addMessage(userId, 20, "设备【手表】电量低，请及时充电");
		// Advancing the looper by one REFRESH_INTERVAL lets the next poll run. The new low-battery
		// message then reaches the icon, MyApplication.messageCounts and row 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainHomeActivity.REFRESH_INTERVAL));
		await("unread mail icon", () -> mailIcon(map) == R.drawable.tips_email);
		assertTrue(broadcasts() > polls);
		assertEquals(Integer.valueOf(1), MyApplication.messageCounts.get("20"));
		assertEquals("1", unread(types, 1));

		SettingActivity settings = start(SettingActivity.class);
		// Cancel in settings signs out and leads to LoginActivity. One interval later the service
		// has stopped itself, and a further interval plus the pause must add no broadcasts.
		settings.findViewById(R.id.cancel).performClick();
		next(settings, LoginActivity.class);
		polls = broadcasts();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainHomeActivity.REFRESH_INTERVAL));
		assertTrue(shadowOf(service).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainHomeActivity.REFRESH_INTERVAL));
		pause(500);
		assertEquals(polls, broadcasts());
	}
}
