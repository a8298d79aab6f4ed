/*
 * Loads the help page from the app's base URL and titles the screen 使用帮助. When shown inside
 * MainHomeActivity, it uses the same two-press back-to-exit handling as the service-terms screen.
 */
package com.tordalia.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.tordalia.app.ActivityStack;
import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseWebActivity;
import com.tordalia.findta.R;

public class HelpActivity extends BaseWebActivity{
	private boolean doubleBackToExit = false;
	WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_buy_web);
		webview = initWebView(R.id.weblayout);
		setState();
	}
	
	/**
	 * Needs webview to be set by onCreate first; calling it again reloads the page.
	 */
	public void setState(){
		webview.loadUrl(MyApplication.base_url + "/zhaoTa_help.html");
		setTitles("使用帮助");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumed only when there is no page history under a MainHomeActivity parent; returning
		// true keeps the superclass from also handling the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !webview.canGoBack() && (getParent() instanceof MainHomeActivity)) {
			if (doubleBackToExit) {
				ActivityStack.getActivityManager().AppExit();
			} else {
				Toast.makeText(this, getString(R.string.double_back_exit), Toast.LENGTH_SHORT).show();
				doubleBackToExit = true;
				// The second press exits only within two seconds, as on the sign-in screen.
				new Handler().postDelayed(() -> doubleBackToExit = false, 2000);
			}

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
