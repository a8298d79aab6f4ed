/*
 * Signs a user in and then registers the device for push messages, as two network calls chained
 * through uiSuccess by thread name. The signin reply stores the account in user preferences, opens
 * MainActivityGroup and posts syncPushId; that call's success starts the message service. Login
 * starts from the form, the keyboard's done action or a fixed demo account, and saved credentials
 * prefill the form. A 3.1.3_ preference key per username tells the push sync whether this is that
 * name's first login. Static helpers let other screens save the same login state.
 */
package com.tordalia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordalia.app.ActivityStack;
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

public class LoginActivity extends BaseActivtiy {

	private EditText et_userName, et_password;

	private String password;

	private String username;

    TextView btn_demo;
    TextView forgetword;
    LinearLayout userNameLayout;
    LinearLayout passwordLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		setTitles("登录");
		et_userName = (EditText) findViewById(R.id.edittext_username);
		et_password = (EditText) findViewById(R.id.edittext_password);
		
		btn_demo = (TextView) findViewById(R.id.btn_demo);
		forgetword = (TextView) findViewById(R.id.forgetword);
		btn_demo.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
		btn_demo.getPaint().setAntiAlias(true);
		forgetword.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
		forgetword.getPaint().setAntiAlias(true);
		setListener();
		setNameAndPasswd();
		mActionBar.getLeftBtn().setVisibility(View.INVISIBLE);
		setRightBtn("注册", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setListener() {
		et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, unspecified and null actions all submit, so the enter key also logs in;
				// returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_NULL) {
					onClickLogin(null);
				}
				return false;
			}
		});
	}

	/**
	 * Only posts the request and shows progress; the reply arrives in uiSuccess or uiError under
	 * the thread name signin.
	 */
	public void requestLogin(String username, String password) {
		final String params = PackagePostData.signin(username, password);
		netPost("signin", params, SigninBean.class);
		showProgressBar();
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		// The second stage, which runs after the push registration posted by the signin branch
		// succeeds.
		if("syncPushId".equals(msg.threadName)){
			savaInfo();
			SharedPreferences pre = UserPrefenrence.getSharedPreferences(this);
			SharedPreferences.Editor edit = pre.edit();
			edit.putInt("3.1.3_" + et_userName.getText().toString().trim(), 0);
			edit.commit();
			MyApplication application = (MyApplication) getApplication();
			application.startMsgService();
			
		}else if ("signin".equals(msg.threadName)) {
			SigninBean baseBean = (SigninBean) msg.responsebean;
			// Saves with isAutoLogin true, using the username and password fields set by whichever
			// click started the login.
			parseLogin(baseBean, this, username, password, true);
			Intent intent = new Intent(this, MainActivityGroup.class);
			finish();
			startActivity(intent);
			// syncPushId reads the 3.1.3_ flag before notFirst writes 0, so the first login for a
			// name sends 1 and later logins send 0.
			syncPushId();
			notFirst(LoginActivity.this, username);
		}
	}

	@Override
	public void uiError(OFNetMessage msg) {
		super.uiError(msg);
		if ("signin".equals(msg.threadName)) {
			SigninBean baseBean = (SigninBean) msg.responsebean;
			// On signin failure the server's result note is shown; the response must be a
			// SigninBean here as well.
			showToast(baseBean.resultNote);
		}
	}

	public void onClickCustomer(View v) {
		// setNameAndPasswd never prefills this account, so its credentials do not appear in the
		// form on later launches.
		username = "12345678901";
		password = "000000";
		requestLogin(username, password);
	}

	public void onClickLogin(View v) {
		// Both fields are trimmed, and an empty username is reported before the password is
		// checked.
		username = et_userName.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			showToast(getString(R.string.input_username));
		} else if (TextUtils.isEmpty(password)) {
			showToast(getString(R.string.input_password));
		} else {
			requestLogin(username, password);
		}
	}

	public void onClickForgetPass(View v) {
		Intent intent = new Intent(this,ForgetPasswordActivity.class);
		startActivity(intent);
	}

	private boolean doubleBackToExit = false;

	@Override
	public void onBackPressed() {
		// The same two-second double-press exit as the web screens, applied to every back press on
		// this screen.
		if (doubleBackToExit) {
			ActivityStack.getActivityManager().AppExit();
		} else {
			doubleBackToExit = true;
			Toast.makeText(this, getString(R.string.double_back_exit), Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExit = false;
				}
			}, 2000);
		}
	}
	
	/**
	 * All keys go out in one commit. When a userId different from a stored non-empty one signs in,
	 * WebView session cookies are cleared first, so pages do not keep the previous account's
	 * session. The device list is stored as JSON and the device IMEI as pushId.
	 */
	public static void parseLogin(SigninBean signinBean, Context context, String username, String password, Boolean isAutoLogin) {
		SharedPreferences sharef = UserPrefenrence.getSharedPreferences(context);
		if(!TextUtils.isEmpty(signinBean.detail.userId)){
			String lastId = sharef.getString("userId", "");
			if(!TextUtils.isEmpty(lastId) && !lastId.equalsIgnoreCase(signinBean.detail.userId)){
				clearWebViewCache();
			}
		}
		SharedPreferences.Editor editor = sharef.edit();
		editor.putString("password", password);
		editor.putString("username", username);
		editor.putString("oldPass", password);
		editor.putString("oldName", username);
		
		editor.putString("userId", signinBean.detail.userId);
		editor.putString("myDevice", OFJsonUtil.getJsonFromObject(signinBean.detail.deviceList.data));
		editor.putString("pushId", AndroidUtils.getIMEI(context));
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.putString("operatorCorpId", signinBean.detail.operatorCorpId);
		editor.commit();
	}
	
	/**
	 * Changes only the auto-login flag, leaving stored credentials and ids as they are.
	 */
	public static void parseHasLogin(Boolean isAutoLogin, Context context) {
		SharedPreferences sharef = UserPrefenrence.getSharedPreferences(context);
		SharedPreferences.Editor editor = sharef.edit();
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.commit();
	}
	
	public static void notFirst(Context context,String username){
		SharedPreferences sharef = UserPrefenrence.getSharedPreferences(context);
		SharedPreferences.Editor editor = sharef.edit();
		// A value of 0 marks this username as already signed in; syncPushId reads a missing key as
		// 1.
		editor.putInt("3.1.3_" + username, 0);
		editor.commit();
	}
	
	public void setNameAndPasswd() {
		// Prefills only when both the stored name and password are non-empty and the name is not
		// the demo account.
		if (MyApplication.getPref() != null && MyApplication.getPref().oldname != null) {
			String name = MyApplication.getPref().oldname;
			String passwd = MyApplication.getPref().oldpass;
			if (name != null && !"".equals(name) && passwd != null && !"".equals(passwd)) {
				if(!name.equals("12345678901")){
					et_userName.setText(name);
					et_password.setText(passwd);
				}
			}
		}
	}
	
	private void savaInfo() {
	}
	
	public void syncPushId() {
		SharedPreferences settings = UserPrefenrence.getSharedPreferences(this);
		// Defaults to 1 when no login has been recorded for the name in the username field.
		int firstOpen = settings.getInt("3.1.3_" + et_userName.getText().toString().trim(), 1);
		String android_id = Utils.getIMEI(this);
		final String params = PackagePostData.syncPushId(MyApplication.getPref().userId, android_id, firstOpen);
		netPost("syncPushId", params, OFBaseBean.class);
	}

	public void doCrash(View view) {
		String str = null;
		new Thread() {
			@Override
			public void run() {
				if (str.equals("test")) {
				}
			}
		}.start();
	}
	
	public static void clearWebViewCache() {
		// CookieSyncManager is created before CookieManager is used; removeSessionCookie drops
		// only session cookies, and persistent ones stay.
		CookieSyncManager.createInstance(MyApplication.APP_CONTEXT);
		CookieManager.getInstance().removeSessionCookie();
	}
}
