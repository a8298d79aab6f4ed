/*
 * Shows the saved shop URL in a web view inside the app's web-screen base, under the shop title.
 */
package com.tordalia.app.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseWebActivity;
import com.tordalia.findta.R;

/**
 * The shop page from the slide menu. MainActivityGroup only starts it once a shop URL is saved.
 */
public class ShopWebActivity extends BaseWebActivity {
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_buy_web);
		// The layout set just before must contain the weblayout container that initWebView fills.
		webview = initWebView(R.id.weblayout);
		setTitles(getString(R.string.item_shop));
		webview.loadUrl(MyApplication.getShopUrl());
	}
}
