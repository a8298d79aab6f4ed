/*
 * Hosts the main screen: a left sliding menu built through SlidingActivityHelper, with the home
 * activity embedded in a FrameLayout via LocalActivityManager. Other menu targets are launched as
 * separate activities. onCreate configures the menu, fills the menu list from SlideListAdapter and
 * wires its clicks to startGroupActivity, then embeds the home screen and requests the shop URL;
 * one second later it may show the GID post prompt. Every setContentView and menu call is
 * forwarded to the helper, so the helper must exist before the first setContentView. The back key
 * first opens the menu; once the menu is open, a second press within two seconds exits.
 */
package com.tordalia.app.ui.home;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tordalia.app.ActivityStack;
import com.tordalia.app.MyApplication;
import com.tordalia.app.activity.DeviceBuyActivity;
import com.tordalia.app.activity.LoginActivity;
import com.tordalia.app.activity.MainHomeActivity;
import com.tordalia.app.activity.ShopWebActivity;
import com.tordalia.app.base.NetWorkHelp;
import com.tordalia.app.base.NetWorkHelpInterf;
import com.tordalia.app.bean.ShopUrlBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.findta.R;
import com.tordalia.oxygen.widget.OFAlertDialog;
import com.tordalia.oxygen.xthird.slidemenu.SlidingMenu;
import com.tordalia.oxygen.xthird.slidemenu.app.SlidingActivityBase;
import com.tordalia.oxygen.xthird.slidemenu.app.SlidingActivityHelper;

/**
 * 贴有侧滑菜单的主Activity
 */
public class MainActivityGroup extends ActivityGroup implements SlidingActivityBase {

	/**
	 * Owns the sliding-menu layout; the content-view setters and every SlidingActivityBase method
	 * delegate to it.
	 */
	private SlidingActivityHelper mHelper;
	private LocalActivityManager mActivityManager;
	private SlidingMenu mSlidingMenu;

	private FrameLayout mContentViewLayout;// 贴有ActivityGroup的framelayout
	private ListView mlistview;
	private SlideListAdapter mAdapter;
	int mLaseCheck = 0;
	/**
	 * Stays true until the home activity has been embedded once; after that, startGroupActivity
	 * ignores further requests for the home class.
	 */
	private boolean isFirst = true;

	/**
	 * Set by the first back press while the menu is open and cleared 2000 ms later by a posted
	 * Runnable; a second press while it is set exits the app.
	 */
	private boolean doubleBackToExit=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper must be created and initialised before setContentView, because the overridden
		// setContentView registers the view with mHelper and would fail on a null helper.
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);

		setContentView(R.layout.ac_main);

		// 需要在setContentView之后才执行以下代码
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setShadowDrawable(R.drawable.slidmenu_shadow);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindScrollScale(0f);
		// TOUCHMODE_NONE stops swipes over the content from opening the menu, so the menu opens
		// only from code, such as the back key handling in onKeyUp.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		setBehindContentView(R.layout.ac_main_sliding_menu);
		mActivityManager = getLocalActivityManager();
		mContentViewLayout = (FrameLayout) findViewById(R.id.main_frame);
		// If this id is not in the content view, the overridden findViewById looks it up through
		// the helper.
		mlistview = (ListView) findViewById(R.id.menulistview);

		//set footer
		View footview = getLayoutInflater().inflate(R.layout.slide_list_footer, null);
		// Passing false makes the footer unselectable, so taps on it reach only its own buy button
		// and never the item click listener.
		mlistview.addFooterView(footview, null, false);

		mAdapter = new SlideListAdapter(this);
		mlistview.setAdapter(mAdapter);

		// Single-choice mode keeps one row checked at a time; the adapter reads each row's checked
		// state to pick the highlighted background, colour and icon.
		mlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mlistview.setItemChecked(0, true); // 默认选中
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are compared by reference against the SlideItems constants, since
				// SlideMenuItem does not override equals.
				SlideMenuItem box = mAdapter.getItem(position);
				if (box.equals(SlideItems.HAOYOU)) {
					AndroidUtils.ShareSDK(MainActivityGroup.this, "软件分享", null, MyApplication.smsMsg);
				} else if (box.equals(SlideItems.TUICHU)) {
					showExitDialog();
				} else if (box.equals(SlideItems.XIUGAIMIMA)) {
					// The demo account gets a toast, and the return skips both the highlight and
					// navigation. Any other user falls through and opens the item's password
					// activity.
					if ("12345678901".equals(MyApplication.getPref().username)) {
						Toast.makeText(MainActivityGroup.this, "演示账号不允许修改密码", Toast.LENGTH_SHORT).show();
						return;
					}

				}else if (box.equals(SlideItems.SHOP) && MyApplication.getShopUrl()!=null) {
					startActivity(new Intent(MainActivityGroup.this,ShopWebActivity.class));
				}

				mlistview.setItemChecked(position, true);
				mAdapter.notifyDataSetChanged();
				// Items with a null class (share, exit, shop) stop here after the highlight is
				// redrawn.
				if (box.getCls() != null)
					startGroupActivity(box);
			}
		});
		// Checks the first row again 1000 ms after creation and redraws, so the adapter draws the
		// home row in its checked style.
		mlistview.postDelayed(new Runnable() {

			@Override
			public void run() {
				mlistview.setItemChecked(0, true);
				mAdapter.notifyDataSetChanged();
			}
		}, 1000);

		footview.findViewById(R.id.buyBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores -1 under "type" in MyApplication's transfer store before
				// DeviceBuyActivity starts.
				MyApplication.putToTransfer("type", -1);
				mContentViewLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSlidingMenu.showContent(false);
					}
				}, 500);
				// The -1 resource ids are never drawn; this item only carries DeviceBuyActivity to
				// startGroupActivity, which launches it as a separate activity.
				startGroupActivity(new SlideMenuItem(-1, -1, -1, DeviceBuyActivity.class));
			}
		});
		// Embeds the home screen into the content frame; this call consumes isFirst.
		startGroupActivity(SlideItems.SHOUYE);
		getShopUrl();
		// The GID post prompt waits one second after creation before checking the first-open flag.
		mlistview.postDelayed(new Runnable() {
			@Override
			public void run() {
				needShowGIDPostTip();
			}
		}, 1000);
	}

	/**
	 * 切换新的activity
	 */
	@SuppressWarnings("deprecation")
	public void startGroupActivity(SlideMenuItem box) {

		if (box.getClass() != null) {
			String id = box.getCls().getName();
			if (id.equals(MainHomeActivity.class.getName()))// 避免首页被重复绘制
			{
				// Home is embedded only on the first request: all embedded activities are removed,
				// home is started under its class name, and its decor view is added to fill
				// mContentViewLayout. Later home requests change nothing.
				if (isFirst) {
					isFirst = false;
					mActivityManager.removeAllActivities();
					Intent intent = new Intent(this, box.getCls());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Window window = mActivityManager.startActivity(id, intent);
					View view = window.getDecorView();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					mContentViewLayout.addView(view, lp);
				}

			} else {
				// Any other class starts as a normal activity on top of this group; 500 ms later
				// the menu is closed without animation, so the content shows when the user
				// returns.
				mContentViewLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						mSlidingMenu.showContent(false);
					}
				}, 500);
				Intent intent = new Intent(this, box.getCls());
				startActivity(intent);

			}
		}
	}

	/**
	 * Forwards onPostCreate to the helper, which by then has the above view from setContentView
	 * and the behind view from setBehindContentView.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Ids missing from the activity's own hierarchy are then looked up through the helper, whose
	 * result is returned as is.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return mHelper.findViewById(id);
	}

	/**
	 * Lets the helper save its own state alongside the activity's.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	/**
	 * Both shorter setContentView overloads funnel into the three-argument one with MATCH_PARENT
	 * params, so every content view is registered with the helper.
	 */
	@Override
	public void setContentView(int id) {
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		mHelper.registerAboveContentView(v, params);
	}

	/**
	 * The behind overloads likewise funnel into mHelper.setBehindContentView; the activity's own
	 * window never receives the behind view.
	 */
	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		mHelper.setBehindContentView(v, params);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	@Override
	public void toggle() {
		mHelper.toggle();
	}

	@Override
	public void showContent() {
		mHelper.showContent();
	}

	@Override
	public void showMenu() {
		mHelper.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mHelper.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		mHelper.setSlidingActionBarEnabled(b);
	}

	/***
	 * 退出提示框
	 */
	private void showExitDialog() {
		// Confirming clears both ad-closed flags in MyApplication and starts LoginActivity in a
		// new task; the cancel listener does nothing itself.
		OFAlertDialog dialog = new OFAlertDialog(this);
		dialog.setTitles("提示");
		dialog.setMessage(R.string.exit_tip);
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.setPositiveButton(R.string.make_sure, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.isClosedAdBottom = false;
				MyApplication.isClosedAdTop = false;
				Intent intent = new Intent(MainActivityGroup.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// flag stays false unless a non-back key is passed to the superclass.
		boolean flag=false;
		// A back press with the menu closed opens the menu and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && (!mSlidingMenu.isMenuShowing())) {
			showMenu();
			if (mActivityManager.getCurrentActivity().getClass().getName() == MainHomeActivity.class.getName()) {
				MainHomeActivity currentActivity = (MainHomeActivity) mActivityManager.getCurrentActivity();
			}
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK){
			// With the menu open, a press within 2000 ms of the previous one calls AppExit and
			// resets the ad flags. Otherwise the flag is armed, a toast is shown, a Handler
			// disarms the flag after 2000 ms, and false is returned.
			if(doubleBackToExit){
				ActivityStack.getActivityManager().AppExit();
				MyApplication.isClosedAdBottom = false;
				MyApplication.isClosedAdTop = false;
				return true;
			}else{
				doubleBackToExit=true;
				Toast.makeText(this, getString(R.string.double_back_exit), Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						doubleBackToExit=false;
					}
				}, 2000);
			}

		}else {
			flag= super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	/****第一次登陆版本时提示是否打开轨迹上传***/
	private void needShowGIDPostTip() {
		// Reads the first-open value from the app preferences, shows the prompt when it is true,
		// then commits false under the key "isFirst".
		boolean isFirstOpen = MyApplication.getPref().isFirstOpen;
		if (isFirstOpen) {
			showTipGIDPostDialog();

			SharedPreferences sharep = UserPrefenrence.getSharedPreferences(this);
			SharedPreferences.Editor editor = sharep.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();
		}
	}

	/**
	 * Stores 0 under a key made by prefixing "3.1.3_" to the username; for example, user "abc"
	 * gives key "3.1.3_abc".
	 */
	public static void notFirst(Context context, String username) {
		SharedPreferences sharef = UserPrefenrence.getSharedPreferences(context);
		SharedPreferences.Editor editor = sharef.edit();
		editor.putInt("3.1.3_" + username, 0);
		editor.commit();
	}

	private void showTipGIDPostDialog() {
		// Agreeing starts the GID post service on the application and saves the GID post setting
		// as true; the negative button has no listener and only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(R.string.gid_post_tip).setPositiveButton(R.string.agress, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				MyApplication mApp = (MyApplication) MainActivityGroup.this.getApplication();
				mApp.startGIDPostService();
				UserPrefenrence.setGIDPostValue(MainActivityGroup.this, true);
			}
		}).setNegativeButton(R.string.no_agress, null);
		builder.show();
	}

	private void getShopUrl() {
		// Only uiSuccess acts: it stores detail.activeMerchantUrl, which the SHOP menu item checks
		// before opening ShopWebActivity. Errors, failures and interruptions leave the stored URL
		// as it was.
		NetWorkHelp mNetHelp = new NetWorkHelp(this, new NetWorkHelpInterf() {
			@Override
			public void uiSuccess(OFNetMessage msg) {
				ShopUrlBean info = (ShopUrlBean) msg.responsebean;
				MyApplication.saveShopUrl(info.detail.activeMerchantUrl);
			}

			@Override
			public void uiError(OFNetMessage msg) {

			}

			@Override
			public void uiFailure(OFNetMessage msg) {

			}

			@Override
			public void uiFinish(OFNetMessage msg) {

			}

			@Override
			public void InterruptNet(String threadName) {

			}

		});
		// The request is tagged "getshopurl", and its response is parsed into ShopUrlBean, which
		// uiSuccess casts msg.responsebean back to.
		String param = PackagePostData.getShopUrl();
		mNetHelp.netPost("getshopurl", "http://api.example:19080/saasapi/saasapi", param, ShopUrlBean.class);

	}

}
