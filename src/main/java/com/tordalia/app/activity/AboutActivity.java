package com.tordalia.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.findta.R;

public class AboutActivity extends BaseActivtiy {
	
	private TextView mVersion,mCopyRight_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_help_about);
		setTitles(getResources().getString(R.string.about_find_him));
		setLeftMenu();
		mVersion = (TextView) findViewById(R.id.shelp_version);
		// The arguments are left, top, right and bottom, so the launcher icon sits to the left of
		// the version text.
		mVersion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_launcher, 0, 0,0);
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.version)).append("v3.1.3");
		mVersion.setText(sb.toString());
		mCopyRight_text = (TextView) findViewById(R.id.shelp_copyright_text);
		mCopyRight_text.setText(getString(R.string.copyright_text));
	}
}
