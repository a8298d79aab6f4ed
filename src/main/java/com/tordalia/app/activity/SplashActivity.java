/*
 * Startup screen that sends an init request and stores the returned equipment, head-face and SMS
 * data on MyApplication. Once that succeeds and enough time has passed, it sends the user to the
 * help pager, the login screen, or an automatic sign-in. Sign-in success opens the home screen and
 * syncs a push id, which in turn starts the message service. Responses come back through
 * uiSuccess, uiError and uiFailure and are routed by the thread name passed to netPost. An error
 * result on init can instead lead to an optional or forced APK update download.
 */
package com.tordalia.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.tordalia.app.ActivityStack;
import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.InitBean;
import com.tordalia.app.bean.SigninBean;
import com.tordalia.app.net.OFBaseBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.net.ResultJson;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.ui.home.MainActivityGroup;
import com.tordalia.app.utils.AndroidUtils;
import com.tordalia.app.utils.Utils;
import com.tordalia.findta.R;
import com.tordalia.oxygen.download.OFDownloadListener;
import com.tordalia.oxygen.download.OFDownloadTask;
import com.tordalia.oxygen.widget.OFAlertDialog;

import org.json.JSONException;

public class SplashActivity extends BaseActivtiy {
	/**
	 * Filled in by decideLogin and read later by the signin and syncPushId callbacks, so those
	 * callbacks see the same account that was used to log in.
	 */
	private String userName;
	private String passWord;
	/**
	 * Wall-clock bounds of the init request, used by parseInit to hold the splash screen on
	 * display.
	 */
	private long timeStart;
	private long timeEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		timeStart = System.currentTimeMillis();
		netZhaoTAInit();
	}

	private void netZhaoTAInit() {
		String postdata = PackagePostData.zhaoTaInit();
		netPost("zhaoTaInit", postdata, InitBean.class);
	}

	private void netLogin(String username, String password) {
		String postdata = PackagePostData.signin(username, password);
		netPost("signin", postdata, SigninBean.class);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		// The thread name is the first argument given to netPost, which lets one callback serve
		// all three requests.
		if ("zhaoTaInit".equals(msg.threadName)) {
			InitBean bean = (InitBean) msg.responsebean;
			parseInit(bean);
		} else if ("signin".equals(msg.threadName)) {
			SigninBean bean = (SigninBean) msg.responsebean;
			LoginActivity.parseLogin(bean, SplashActivity.this, userName, passWord, true);
			// The splash screen finishes before home starts; the push-id sync runs after, so
			// userName is already set for its preference key.
			finish();
			startHome();
			syncPushId();
		} else if ("syncPushId".equals(msg.threadName)) {
			SharedPreferences userPreference = UserPrefenrence.getSharedPreferences(SplashActivity.this);
			SharedPreferences.Editor edit = userPreference.edit();
			// Sets the per-user flag to 0, so every later sync for this user sends 0 instead of
			// the default 1.
			edit.putInt("3.1.3_" + userName, 0);
			edit.commit();
			MyApplication app = (MyApplication) getApplication();
			// The message service starts only after the server has accepted the push id.
			app.startMsgService();
		}
	}

	public void syncPushId() {
		SharedPreferences settings = UserPrefenrence.getSharedPreferences(SplashActivity.this);
		// Returns 1 when no flag is stored for this user yet, so the first sync after install
		// reports 1.
		int firstOpen = settings.getInt("3.1.3_" + userName, 1);
		String GeTuiId = Utils.getIMEI(SplashActivity.this);
		String params = PackagePostData.syncPushId(MyApplication.getPref().userId, GeTuiId, firstOpen);
		netPost("syncPushId", params, OFBaseBean.class);
	}

	private void parseInit(InitBean bean) {
		// These static fields share the init data with other screens, so they must be set before
		// any later screen is started.
		MyApplication.equipmentList = bean.detail.equipment.data;
		MyApplication.headFaceList = bean.detail.headFace.data;
		MyApplication.smsMsg = bean.detail.smsMsg;

		timeEnd = System.currentTimeMillis();
		// The elapsed time is cut down to whole seconds, and any delay is a full 2000 ms. For
		// example, 1999 ms gives 1 and waits 2 more seconds, while 2000 ms gives 2 and continues
		// at once.
		if ((timeEnd - timeStart) / 1000 < 2) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					decideLogin();
				}
			}, 2000);
		} else {
			decideLogin();
		}

	}

	private void decideLogin() {
		userName = MyApplication.getPref().username;
		passWord = MyApplication.getPref().password;
		// First open takes priority over saved credentials. Auto-login is tried only when the flag
		// is on and both the name and the password are non-empty.
		if (MyApplication.getPref().isFirstOpen) {
			finish();
			startHelpPager();
		} else {
			if (MyApplication.getPref().isAutoLogin) {
				// A username equal to this literal never triggers an automatic sign-in and goes to
				// the login screen instead.
				if (!AndroidUtils.isStringEmpty(userName) && !AndroidUtils.isStringEmpty(passWord) && !userName.equalsIgnoreCase("12345678901")) {
					netLogin(userName, passWord);
				} else {
					// Clears the stored logged-in state before sending the user to log in by hand.
					LoginActivity.parseHasLogin(false, SplashActivity.this);
					finish();
					startLogin();
				}
			} else {
				finish();
				startLogin();
			}
		}
	}

	public void startLogin() {
		Intent i = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(i);
	}

	public void startHome() {
		Intent intent = new Intent(SplashActivity.this, MainActivityGroup.class);
		startActivity(intent);
	}

	public void startHelpPager() {
		Intent i = new Intent(SplashActivity.this, MainHelpPagerActivity.class);
		startActivity(i);
	}

	@Override
	public void uiError(OFNetMessage msg) {
		if ("signin".equals(msg.threadName)) {
			// A failed auto sign-in clears the logged-in state and falls back to the manual login
			// screen.
			LoginActivity.parseHasLogin(false, SplashActivity.this);
			super.uiError(msg);
			finish();
			startLogin();
		} else if ("zhaoTaInit".equals(msg.threadName)) {
			final ResultJson jr = msg.rjson;
			// Only result 511 is acted on. The update block is read from detail, and isForce 0
			// allows skipping, while any other value blocks.
			if (jr.result == 511) {
				try {
					int isForce = jr.detail.getJSONObject("update").getInt("isForce");

					if (isForce == 0) {
						showDownDialog(jr);
					} else {
						showForceDialog(jr);
					}
				} catch (JSONException e) {
					// If the update JSON can't be read, no dialog appears and the splash screen
					// stays.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void uiFailure(OFNetMessage msg) {
		// Network failures on any request show the same fixed dialog.
		showErrorDialog(msg.errors);
	}

	private void showDownDialog(final ResultJson jr) {
		final OFAlertDialog dialog = new OFAlertDialog(this);
		dialog.setTitles(getString(R.string.update_tip));
		dialog.setMessage(getString(R.string.update_new_version));
		dialog.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownlaodNofi(jr);
			}
		});
		dialog.setNegativeButton(R.string.skip, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Skipping sends the init request again, so startup can go on through uiSuccess.
				netZhaoTAInit();
			}
		});

		dialog.show();

	}

	public void showForceDialog(final ResultJson r) {
		final OFAlertDialog dialog = new OFAlertDialog(this);
		dialog.setTitles(getString(R.string.update_tip));
		dialog.setMessage(getString(R.string.update_force_version));
		// An empty negative label leaves only the download button, so a forced update can't be
		// skipped.
		dialog.setNegativeButton("");
		dialog.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open and its button is disabled, which stops repeated downloads
				// and keeps the user from going past the update.
				dialog.getOkButton().setEnabled(false);
				showDownlaodNofi(r);
			}
		});
		dialog.show();

	}

	private void showDownlaodNofi(ResultJson r) {
		try {
			// The download URL comes from detail.update.filePath and is saved under the fixed name
			// "updata.apk".
			String filePath = r.detail.getJSONObject("update").getString("filePath");
			OFDownloadTask task = new OFDownloadTask(this);
			task.execute(new String[] { filePath, "updata.apk" });
			task.setDownloadListener(new OFDownloadListener() {

				@Override
				public void onDownSucess(String filepath) {
					// The finished file's path is passed on to AndroidUtils.update.
					AndroidUtils.update(getApplicationContext(), filepath);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void showErrorDialog(String titleString) {
		if (this != null) {
			final OFAlertDialog dialog = new OFAlertDialog(this);
			dialog.setTitles(R.string.warn);
			dialog.setMessage("网络连接失败!");
			dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			dialog.setPositiveButton(R.string.make_sure, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming exits the whole app through the activity stack, while cancel only
					// closes the dialog.
					ActivityStack.getActivityManager().AppExit();
				}
			});
			dialog.show();
		}
	}

	public void registerPushId(String userId, String pushId) {
		// This reuses the "syncPushId" thread name, so a success here also runs the flag reset and
		// the message-service start in uiSuccess.
		String postData = PackagePostData.syncPushId(userId, pushId);
		netPost("syncPushId", postData, null);
	}
}
