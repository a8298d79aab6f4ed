/*
 * Shows the notice list, starting with a list handed over through the application's transfer store
 * and then replacing it with a fresh server request. Each successful, non-empty reply becomes the
 * shown data, and the newest notice id is saved in the user's preferences. Tapping a row opens
 * that notice's detail screen.
 */
package com.tordalia.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.CmsHomePage4ztBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.pref.UserPrefenrence;
import com.tordalia.app.widget.MyFootView;
import com.tordalia.findta.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class NewsActivity extends BaseActivtiy {

	NewsAdapter adapter;
	ArrayList<CmsHomePage4ztBean.NewInfo> dataList;
	/** 封装网络请求图片Final对象 */
	public FinalBitmap fb;
	
	private MyFootView footView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_device_list);
		setTitles("通知列表");
		
		footView = new MyFootView(this);
		
		// Marks the notice list as opened in the user's preferences as soon as the screen is
		// created.
		SharedPreferences sharef = UserPrefenrence.getSharedPreferences(this);
		SharedPreferences.Editor editor = sharef.edit();
		editor.putBoolean("noticeOpen", true);
		editor.commit();
		
		// The shared list, if present, shows before the server replies; the adapter and click
		// handler both read dataList.
		dataList = (ArrayList<CmsHomePage4ztBean.NewInfo>) MyApplication.getFromTransfer("newsList");
		
		ListView listView = findView(R.id.dev_manage_listview);
		adapter = new NewsAdapter(this);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.no_image);
		adapter.setData(dataList, footView, fb);
		
		listView.setAdapter(adapter);
		// The footer is added as not selectable, so clicks only reach data rows and the position
		// indexes dataList directly.
		listView.addFooterView(footView, null, false);
		footView.hideFootView();
		
		String params = PackagePostData.getNotice();
		// onResume runs right after onCreate, so a fresh start sends this request twice.
		netPost("cmsContentList2", params, CmsHomePage4ztBean.class);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    Intent intent = new Intent(NewsActivity.this, ActivityInfoDetailsActivity.class);
					intent.putExtra("newsId", dataList.get(position).newsId);
					intent.putExtra("menuId", "1");
					startActivity(intent);
				
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		String params = PackagePostData.getNotice();
		netPost("cmsContentList2", params, CmsHomePage4ztBean.class);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		
		if ("cmsContentList2".equals(msg.threadName)) {
			CmsHomePage4ztBean bean = (CmsHomePage4ztBean) msg.responsebean;
			// A null or empty reply keeps whatever list is already shown.
			if (bean.detail.homePages != null && bean.detail.homePages.size() > 0) {
				
				dataList = bean.detail.homePages;
				adapter.setData(dataList, footView, fb);
				adapter.notifyDataSetChanged();
				

				SharedPreferences sharef = UserPrefenrence.getSharedPreferences(this);
				SharedPreferences.Editor editor = sharef.edit();
				// The first entry of the reply is stored as the latest notice id.
				editor.putString("noticeId", bean.detail.homePages.get(0).newsId);
				editor.putBoolean("noticeOpen", true);
				editor.commit();
			}
		}
	}
}
