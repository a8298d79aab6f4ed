/*
 * Gives the web screens one helper that builds, configures and places a WebView. Each subclass
 * then only sets its layout, calls the helper and loads a page.
 */
package com.tordalia.app.base;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base for the screens that show a web page inside the app.
 */
public class BaseWebActivity extends BaseActivtiy {

	/**
	 * Creates a WebView with JavaScript on, adds it to the container of this id (which the
	 * content view must already hold) and returns it. Links open in the same view.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected WebView initWebView(int id) {
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the navigation in this view
				// instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		ViewGroup layout = (ViewGroup) findViewById(id);
		layout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return webView;
	}
}
