/*
 * Shows a four-page swipeable help tour and then sends the user on, either to the login screen or,
 * through a fixed-account sign-in, to the home screen. Each page is a HelpFragment whose
 * background is one drawable from icons, and the adapter creates them in array order. A
 * scroll-state listener on the page indicator tracks whether the pager settled after a drag, and
 * uses that to spot a swipe past the last page. The sign-in request, its handling in uiSuccess and
 * the follow-up push-id sync run in that order, and each network reply is matched by the thread
 * name passed to netPost.
 */
package com.tordalia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.SigninBean;
import com.tordalia.app.net.OFBaseBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.ui.home.MainActivityGroup;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.app.utils.Utils;
import com.tordalia.findta.R;
import com.tordalia.oxygen.util.OFJsonUtil;
import com.tordalia.oxygen.xthird.viewpage.CirclePageIndicator;

public class MainHelpPagerActivity extends BaseActivtiy {
	MainPagerHelpAdapter mAdapter;
	ViewPager mViewpager;
	/**
	 * False only between a drag starting and the pager either settling or going idle, so an idle
	 * event with it false means the drag ended without the pager moving to another page.
	 */
	boolean misScrolled;
	/**
	 * Order here is page order, and the array length is both the adapter's page count and what
	 * marks the last page.
	 */
	public Integer[] icons = { R.drawable.help01, R.drawable.help02, R.drawable.help03, R.drawable.help04 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_pager_help);
		mViewpager = (ViewPager) findViewById(R.id.pager);
		MainPagerHelpAdapter mAdapter = new MainPagerHelpAdapter(getSupportFragmentManager());
		mViewpager.setAdapter(mAdapter);

		final CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewpager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Example: a normal swipe onto the last page goes DRAGGING (false), SETTLING
				// (true), IDLE, so nothing opens; dragging again on the last page with nowhere to
				// go goes DRAGGING (false) then straight to IDLE, which starts LoginActivity.
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					// swiping past the last page opens the login screen
					if ((mViewpager.getCurrentItem() == mViewpager.getAdapter().getCount() - 1) && !misScrolled) {
						Intent intent = new Intent(MainHelpPagerActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
					// Set after the check so a later idle event without a new drag cannot open the
					// login screen again.
					misScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					misScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					misScrolled = true;
					break;
				}
			}
		});
	}

	/**
	 * Signs in with the class's fixed account; the outcome arrives in uiSuccess under the "signin"
	 * thread name.
	 */
	public void onClickCustomer(View v) {
		requestLogin(userName, userPass) ;
	}

	public void onClickLogin(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		finish();
		startActivity(intent);
	}
	
	/**
	 * Used as the sign-in credentials and also as the suffix of the preference key that holds the
	 * push-id sync flag.
	 */
	private static final String userName = "12345678901" ;
	private static final String userPass = "000000" ;
	
	public void requestLogin(String username, String password) {

		String params = PackagePostData.signin(username, password);

		// The "signin" name is what uiSuccess matches to recognise this reply.
		netPost("signin", params, SigninBean.class);
		showProgressBar();
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		// Writing 0 after a successful sync means every later syncPushId call sends 0 instead of
		// the default 1.
		if ("syncPushId".equals(msg.threadName)) {
			SharedPreferences userPreference = UserPrefenrence.getSharedPreferences(this);
			SharedPreferences.Editor editor = userPreference.edit();
			editor.putInt("3.1.3_" + userName, 0);
			editor.commit();
			MyApplication myApp = (MyApplication) getApplication();
			myApp.startMsgService();
		} else if ("signin".equals(msg.threadName)) {

			// Saves the login, opens the home screen without a transition animation, and only then
			// starts the push-id sync.
			SigninBean bean = (SigninBean) msg.responsebean;
			parseLogin(bean, MainHelpPagerActivity.this, userName, userPass, true);
			Intent intent = new Intent(this, MainActivityGroup.class);
			finish();
			startActivity(intent);

			overridePendingTransition(0, 0);
			syncPushId() ;
		}
	}

	public void syncPushId() {
		SharedPreferences userPreference = UserPrefenrence.getSharedPreferences(this);
		// Defaults to 1 when the key was never written, so the first sync sends 1 and later ones
		// send 0 once a sync has succeeded.
		int isfirst = userPreference.getInt("3.1.3_" + userName, 1);

		String pushId = Utils.getIMEI(this);
		String params = PackagePostData.syncPushId(MyApplication.getPref().userId, pushId, isfirst);
		netPost("syncPushId", params, OFBaseBean.class);
	}
	/**
	 * Writes the credentials under both current and "old" keys, plus the user id, the device list
	 * as JSON, the device IMEI as push id, the auto-login flag and the operator corp id, all in
	 * one commit; bean.detail and its deviceList must be non-null.
	 */
	public static void parseLogin(SigninBean bean, Context context, String userName, String pass, Boolean isAutoLogin) {

		SharedPreferences sharef = UserPrefenrence.getSharedPreferences(context);
		SharedPreferences.Editor editor = sharef.edit();
		editor.putString("password", pass);
		editor.putString("username", userName);
		
		editor.putString("oldPass", pass);
		editor.putString("oldName", userName);
		
		editor.putString("userId", bean.detail.userId);
		editor.putString("myDevice", OFJsonUtil.getJsonFromObject(bean.detail.deviceList.data));
		editor.putString("pushId", AndroidUtils.getIMEI(context));
		editor.putBoolean("isAutoLogin", isAutoLogin) ; 
		editor.putString("operatorCorpId", bean.detail.operatorCorpId) ;
		editor.commit();
	}
	public static class HelpFragment extends Fragment {

		private int imageId;
		Button btn_over;
		private boolean isLastFragment = false;

		public static Fragment newInstance(int imageid, boolean isLastFragment) {
			HelpFragment fragment = new HelpFragment();
			// The image goes in the arguments, which a fragment re-created by the system keeps.
			Bundle args = new Bundle();
			args.putInt("imageId", imageid);
			fragment.setArguments(args);
			fragment.isLastFragment = isLastFragment;
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.pager_help_item, container, false);
			btn_over = (Button) v.findViewById(R.id.btn_help);

			// Relies on the arguments set in newInstance, so the fragment has to be created
			// through that factory.
			imageId = getArguments().getInt("imageId");
			v.setBackgroundResource(imageId);

			return v;
		}
	}

	class MainPagerHelpAdapter extends FragmentPagerAdapter {

		public MainPagerHelpAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// With four icons, positions 0 to 2 get false and position 3 gets true.
			if (position != icons.length - 1)
				return HelpFragment.newInstance(icons[position], false);
			else
				return HelpFragment.newInstance(icons[position], true);
		}

		@Override
		public int getCount() {
			return icons.length;
		}
	}
}
