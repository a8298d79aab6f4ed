/*
 * Sets a device's report frequency. The three rows act as a single choice, with high, middle and
 * low mapping to "3", "2" and "1". A click checks its own row's icon, clears the other two, and
 * posts modifyDeviceInfo with the device id from the "deviceId" extra. Any success shows one
 * confirmation toast.
 */
package com.tordalia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.findta.R;

public class ShangBaoActivity extends BaseActivtiy implements OnClickListener {
	private LinearLayout highLayout, middleLayout, lowLayout;
	private ImageView highIcon, middleIcon, lowIcon;
	String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangbao);
		setTitles("上报频率");
		deviceId = getIntent().getStringExtra("deviceId");
		highLayout = (LinearLayout) findViewById(R.id.highLayout);
		middleLayout = (LinearLayout) findViewById(R.id.middleLayout);
		lowLayout = (LinearLayout) findViewById(R.id.lowLayout);
		highLayout.setOnClickListener(this);
		middleLayout.setOnClickListener(this);
		lowLayout.setOnClickListener(this);
		highIcon = (ImageView) findViewById(R.id.highIcon);
		middleIcon = (ImageView) findViewById(R.id.middleIcon);
		lowIcon = (ImageView) findViewById(R.id.lowIcon);
	}

	@Override
	public void onClick(View view) {
		// The icons change before the request is sent, so they show the tap even if the post later
		// fails.
		if (view.getId() == highLayout.getId()) {
			highIcon.setBackgroundResource(R.drawable.icon_agree);
			middleIcon.setBackgroundResource(R.drawable.icon_boxagree);
			lowIcon.setBackgroundResource(R.drawable.icon_boxagree);
			modifyDeviceInfo("3");
		} else if (view.getId() == middleLayout.getId()) {
			highIcon.setBackgroundResource(R.drawable.icon_boxagree);
			middleIcon.setBackgroundResource(R.drawable.icon_agree);
			lowIcon.setBackgroundResource(R.drawable.icon_boxagree);
			modifyDeviceInfo("2");
		} else if (view.getId() == lowLayout.getId()) {
			highIcon.setBackgroundResource(R.drawable.icon_boxagree);
			middleIcon.setBackgroundResource(R.drawable.icon_boxagree);
			lowIcon.setBackgroundResource(R.drawable.icon_agree);
			modifyDeviceInfo("1");
		}
	}

	public void modifyDeviceInfo(String reportRate) {
		// Posted without a response bean; uiSuccess does not check the thread name, since this is
		// the only request made here.
		String params = PackagePostData.modifyDeviceInfo2(deviceId, reportRate);
		netPost("modifyDeviceInfo", params, null);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		this.showToast("修改成功");
	}

}
