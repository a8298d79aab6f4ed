package com.tordalia.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordalia.app.ActivityStack;
import com.tordalia.app.base.BaseWebActivity;
import com.tordalia.findta.R;

public class DeviceBuyWeb extends BaseWebActivity {
	WebView webview;
	RelativeLayout webLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_buy_web);
		webview = super.initWebView(R.id.weblayout);
		webLayout = (RelativeLayout) this.findViewById(R.id.weblayout);
		// This reserves 100px of padding below the web content.
		webLayout.setPadding(0, 0, 0, 100);
		setTitleAndloadUrl();

	}

	public void setTitleAndloadUrl() {
		webview.loadUrl(getIntent().getStringExtra("bugUrl"));
		setTitles("购买设备");
	}

	private boolean doubleBackToExit = false;

	/**
	 * Back is handled only when the page has no history and this activity runs inside
	 * MainHomeActivity. The first press shows a toast and a second within two seconds exits the
	 * app.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !webview.canGoBack() && (getParent() instanceof MainHomeActivity)) {
			if(doubleBackToExit){
				ActivityStack.getActivityManager().AppExit();
			}else{
				Toast.makeText(this, getString(R.string.double_back_exit), Toast.LENGTH_SHORT).show();
				doubleBackToExit = true;
				new Handler().postDelayed(() -> doubleBackToExit = false, 2000);
			}
			// Consuming the event stops default back handling.
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}
}
