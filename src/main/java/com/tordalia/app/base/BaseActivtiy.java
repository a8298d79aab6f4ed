/*
 * Base activity that sets up shared plumbing before subclass code runs. onCreate registers the
 * activity with ActivityStack and creates a NetWorkHelp that reports back through this class's ui
 * callbacks. It then creates the progress dialog, runs xUtils injection, and calls the four init
 * hooks in a fixed order. Request methods forward to the helper. The callbacks turn errors into
 * toasts and close the helper's progress bar. setContentView finds the action bar and gives it a
 * back button, and key-up events go to MainActivityGroup when that is the parent. onDestroy
 * cancels requests, unregisters the activity and closes its dialogs.
 */
package com.tordalia.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.tordalia.app.ActivityStack;
import com.tordalia.app.MyApplication;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.ui.home.MainActivityGroup;
import com.tordalia.app.widget.CToast;
import com.tordalia.app.widget.OFActionBar;
import com.tordalia.findta.R;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivtiy extends FragmentActivity implements NetWorkHelpInterf {

	/**
	 * Simple name of the runtime subclass, so each subclass gets its own tag without declaring
	 * one.
	 */
	public String TAG = getClass().getSimpleName();
	protected Activity mActivity;
	public OFActionBar mActionBar;
	/**
	 * Only hideDialog clears this field, and only while the dialog is showing; a dialog that is
	 * not showing stays referenced.
	 */
	protected Dialog mDialog;
	/**
	 * Created in onCreate with this activity as both context and callback target, so request
	 * results come back to the ui methods below.
	 */
	NetWorkHelp mNetHelp;

	/**
	 * Static, so every subclass shares one loader and one options object; images are cached on
	 * disc.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with finishActivity in onDestroy, so the stack only holds activities that have
		// not been destroyed.
		ActivityStack.getActivityManager().addActivity(this);
		mNetHelp = new NetWorkHelp(this, this);
		// Created before the init hooks run, so a subclass may call showProgressDialog from any of
		// them.
		progressDialog = new ProgressDialog(this);
		mActivity = this;
		ViewUtils.inject(this);
		initTitle();
		initViews();
		initDatas();
		initEvents();
	}
	
	private ProgressDialog progressDialog;
	/**
	 * This dialog is separate from the helper's progress bar; uiFinish closes only the helper's
	 * bar, so callers must hide this one themselves.
	 */
	public void showProgressDialog(){
		progressDialog.show();
	}
	
	public void hideProgressDialog(){
		progressDialog.cancel();
	}

	protected void initTitle() {

	}

	protected void initViews() {

	}

	protected void initDatas() {

	}

	protected void initEvents() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the Umeng analytics agent; it must stay paired with the onPause
		// call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels every running request first, so no callback arrives while the rest of the
		// teardown runs.
		mNetHelp.onDestroy();
		ActivityStack.getActivityManager().finishActivity(this);
		// Closes the dialogs still showing so they do not outlive their window.
		hideDialog();
		hideProgressDialog();
		dismssProgressBar();
		super.onDestroy();
	}

	protected void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 根据ID获取文本
	 */
	public String getResourceString(int resId) {
		// Resources are cached in an application-wide static on the first call, and every later
		// call from any activity reuses them.
		if (MyApplication.res == null) {
			MyApplication.res = getResources();
		}
		return MyApplication.res.getString(resId);
	}

	/********************** OFNetWorkThread ******************************/
	public void cancleNet(String threadName) {
		mNetHelp.cancelwhichNet(threadName);
	}

	public void showProgressBar() {
		mNetHelp.showProgressBar();
	}

	public void dismssProgressBar() {
		mNetHelp.dismssProgressBar();
	}

	/**
	 * Posts to MyApplication.APP_URL; the other overloads take an explicit url.
	 */
	public void netPost(String netName, String params, Class<?> beanType) {
		mNetHelp.netPost(netName, params, beanType);
	}

	public void netPost(String netName, String url, String params, Class<?> beanType) {
		mNetHelp.netPost(netName, url, params, beanType);
	}

	public void netPost(String netName, String url, String params, Class<?> beanType, Object object) {
		mNetHelp.netPost(netName, url, params, beanType, object);
	}

	public void netPost(String flag, String netName, String url, String params, Class<?> beanType, Object object) {
		mNetHelp.netPost(flag, netName, url, params, beanType, object);
	}

	public void netGet(String netName, String url, Object object) {
		mNetHelp.netGet(netName, url, object);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Layouts without R.id.actionbar leave mActionBar null, and every action bar setter below
		// then does nothing.
		mActionBar = (OFActionBar) findViewById(R.id.actionbar);
		if (mActionBar != null) {
			setLeftBack();
		}
	}

	public void setTitles(int resid) {
		if (mActionBar != null) {
			mActionBar.setTitles(resid);
		}
	}

	public void setRightColor(int color) {
		if (mActionBar != null) {
			mActionBar.setRightBtnColor(color);
		}
	}

	public void setNoBack() {
		if (mActionBar != null) {
			mActionBar.setNoLeftBtn();
		}
	}

	public void setTitles(String title) {
		if (mActionBar != null) {
			mActionBar.setTitles(title);
		}
	}

	public static boolean isMobileNo(String mobiles) {
		// Requires exactly eleven digits and nothing else: "12345678901" matches, but
		// "+12345678901" or a ten-digit string does not.
		Pattern pattern = Pattern.compile("^\\d{11}$");
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	public void setLeftBack() {
		setLeftBtn(R.drawable.icon_return, new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Hides the soft keyboard before going back, so it does not stay open over the
				 // previous screen.
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(v.getWindowToken(), 0) ;
				onBackPressed();
			}
		});
	}

	public void setLeftBtn(int resid, OnClickListener l) {
		if (mActionBar != null) {
			mActionBar.setLeftBtn(resid, l);
		}
	}

	public void setLeftMenu() {
		if (mActionBar != null) {
			setLeftBtn(R.drawable.icon_menu, new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The menu button only acts when this activity runs inside MainActivityGroup;
					// otherwise a click does nothing.
					if (getParent() instanceof MainActivityGroup) {
						MainActivityGroup activity = (MainActivityGroup) getParent();
						activity.toggle();
					}
				}
			});
		}
	}

	public void setRightBtn(int resid) {
		if (mActionBar != null) {
			mActionBar.setRightBtn(resid);
		}
	}

	public void setRightBtn(int resid, OnClickListener l) {
		if (mActionBar != null) {
			mActionBar.setRightBtn(resid, l);
		}
	}

	public void setRightText(int resid, OnClickListener l) {
		if (mActionBar != null) {
			// Same call as setRightBtn(int, listener); the resource is handed to the action bar's
			// right button.
			mActionBar.setRightBtn(resid, l);
		}
	}

	public void setRightBtn(String text, OnClickListener l) {
		if (mActionBar != null) {
			mActionBar.setRightBtn(text, l);
		}
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {

	}

	@Override
	public void uiError(OFNetMessage msg) {
		// Reads the message from the parsed bean when there is one, otherwise from the raw JSON;
		// this is the same source NetWorkHelp used to find the non-zero result.
		if (msg.responsebean != null) {
			showToast(msg.responsebean.resultNote);
		} else {
			showToast(msg.rjson.resultNote);
		}
	}

	@Override
	public void uiFailure(OFNetMessage msg) {
		showToast("网络不给力");
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
		// Closes the bar opened by showProgressBar once a request is done, whatever its outcome.
		dismssProgressBar();
	}

	@Override
	public void InterruptNet(String threadName) {

	}

	public void showToast(final String content) {
		// Posts to the UI thread, so this method can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CToast.getInstance().show(BaseActivtiy.this, content);
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected <E extends View> E findView(int id) {
		return (E) findViewById(id);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e("test", "onKeyUp-----------");
		// Inside MainActivityGroup, the key goes to the group and is reported as handled, so this
		// activity's default key handling is skipped.
		if (getParent() instanceof MainActivityGroup) {
			MainActivityGroup main = (MainActivityGroup) getParent();
			main.onKeyUp(keyCode, event);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		Log.e("test", "onBackPressed-----------");
		super.onBackPressed();
	}
}
