/*
 * List footer that switches among four states: loading, a finished message, a failure message with
 * a refresh button, and all hidden. Each state method sets the visibility of all five child views,
 * so the result never depends on the state shown before it. setColorWhite and setGetOverBackground
 * restyle the texts and can be called in any state.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalia.findta.R;

public class MyFootView extends RelativeLayout {
	private ProgressBar progressBar;
	private TextView tv_geting, tv_getFailure, tv_getOver;
	private Button btnRefresh;

	public MyFootView(Context context, AttributeSet attrs) {
		// Only the one-argument constructor inflates the layout and binds the children; through
		// this constructor every child field stays null, so the state methods need the other
		// constructor.
		super(context, attrs);

	}

	public MyFootView(Context context) {
		super(context);
		// Must run before the findViewById calls, which search the layout just added.
		setContentView(R.layout.myfootview);
		System.err.println("MyFootView init");

		progressBar = (ProgressBar) findViewById(R.id.pb_wait);// 进度条
		tv_geting = (TextView) findViewById(R.id.tv_geting);// 正在获取数据
		tv_getFailure = (TextView) findViewById(R.id.tv_failure);
		tv_getOver = (TextView) findViewById(R.id.tv_getover);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
	}

	public Button getRefreshButton() {

		return btnRefresh;
	}

	public void showGetingProgress() {

		progressBar.setVisibility(View.VISIBLE);
		tv_geting.setVisibility(View.VISIBLE);
		tv_geting.setText("正在获取...");
		tv_getFailure.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		tv_getOver.setVisibility(View.GONE);
	}

	public void showGetOverText(String text) {
		progressBar.setVisibility(View.GONE);
		tv_geting.setVisibility(View.GONE);
		tv_getFailure.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		tv_getOver.setVisibility(View.VISIBLE);
		tv_getOver.setText(text);
	}

	/**
	 * Applies only to the finished-message text, whatever state is currently shown.
	 */
	public void setGetOverBackground(int resId) {
		tv_getOver.setBackgroundResource(resId);
	}

	public void showRefreshButton(String text) {
		progressBar.setVisibility(View.GONE);
		tv_getFailure.setVisibility(View.VISIBLE);
		tv_getFailure.setText(text);
		btnRefresh.setVisibility(View.VISIBLE);
		tv_getOver.setVisibility(View.GONE);
		tv_geting.setVisibility(View.GONE);
	}

	public void hideFootView() {
		progressBar.setVisibility(View.GONE);
		tv_geting.setVisibility(View.GONE);
		tv_getFailure.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		tv_getOver.setVisibility(View.GONE);
	}

	public void setContentView(int contentViewId) {
		// Inflated without a parent, so the match-parent params are set here before the view is
		// added.
		View view = LayoutInflater.from(getContext()).inflate(contentViewId, null);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		view.setLayoutParams(lp);

		addView(view);
	}

	public void setColorWhite() {

		tv_geting.setTextColor(Color.WHITE);
		// A zero shadow radius removes the shadow layer from each text.
		tv_geting.setShadowLayer(0, 0, 0, Color.BLACK);
		tv_getOver.setTextColor(Color.WHITE);
		tv_getOver.setShadowLayer(0, 0, 0, Color.BLACK);
		tv_getFailure.setTextColor(Color.WHITE);
		tv_getFailure.setShadowLayer(0, 0, 0, Color.BLACK);

	}
}
