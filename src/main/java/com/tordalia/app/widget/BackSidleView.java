/*
 * Side menu panel that inflates a layout holding a list of eight icon-and-title entries plus a buy
 * button. The constructor fills the list through the inner adapter, and each tap first calls the
 * close listener, then opens the activity for that entry, if it has one. setCloseListener must be
 * called before the user can tap, because both click handlers call the listener without a null
 * check. BackBean carries one entry's icon and title, and the adapter's ViewHolder caches a row's
 * child views.
 */
package com.tordalia.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordalia.app.activity.AboutActivity;
import com.tordalia.app.activity.DeviceBuyWeb;
import com.tordalia.app.activity.DeviceManagerActivity;
import com.tordalia.app.activity.FixPwdActivity;
import com.tordalia.app.activity.FuWuWeb;
import com.tordalia.app.activity.HelpActivity;
import com.tordalia.findta.R;

import java.util.ArrayList;
import java.util.List;

public class BackSidleView extends LinearLayout {
	private ListView listView;
	private TextView buyBtn;
	private BackListAdapter adapter;
	private SildeColse listener;

	public BackSidleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.back_silde, null, false);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView = (ListView) view.findViewById(R.id.listView);
		buyBtn = (TextView) view.findViewById(R.id.buyBtn);
		// The order of these adds fixes the positions switched on in onItemClick, so inserting or
		// moving an entry shifts every later case.
		List<BackBean> dataList = new ArrayList<BackBean>();
		dataList.add(new BackBean(R.drawable.menu_icon_home_button, "找Ta首页"));
		dataList.add(new BackBean(R.drawable.menu_icon_dev_button, "设备管理"));
		dataList.add(new BackBean(R.drawable.menu_icon_user_button, "修改密码"));
		dataList.add(new BackBean(R.drawable.menu_icon_share_button, "好友分享"));
		dataList.add(new BackBean(R.drawable.menu_icon_recommend_button, "应用推荐"));
		dataList.add(new BackBean(R.drawable.menu_icon_help_button, "使用帮助"));
		dataList.add(new BackBean(R.drawable.menu_icon_service_button, "服务条款"));
		dataList.add(new BackBean(R.drawable.menu_icon_about_button, "关于找Ta"));
		adapter = new BackListAdapter(context);
		adapter.setData(dataList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs before any navigation, so the menu closes even for entries that start
				// nothing.
				listener.sildeColse();
				// Positions 0 and 4 only log, and position 3 falls to default, so those entries only
				// close the menu.
				switch (position) {
				case 0:
					Log.e("onItemClick", position + "");
					break;
				case 1:
					getContext().startActivity(new Intent(getContext(), DeviceManagerActivity.class));

					break;
				case 2:
					getContext().startActivity(new Intent(getContext(), FixPwdActivity.class));

					break;
				case 4:
					Log.e("onItemClick", position + "");

					break;
				case 5:
					getContext().startActivity(new Intent(getContext(), HelpActivity.class));

					break;
				case 6:
					getContext().startActivity(new Intent(getContext(), FuWuWeb.class));

					break;
				case 7:
					getContext().startActivity(new Intent(getContext(), AboutActivity.class));

					break;
				default:
					break;
				}

			}
		});

		buyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same close-then-navigate order as the list; DeviceBuyWeb is reached only from
				// this button, not from a list entry.
				listener.sildeColse();
				Log.e("buyBtn", "buyBtn");
				getContext().startActivity(new Intent(getContext(), DeviceBuyWeb.class));
			}
		});

	}

	public void setCloseListener(SildeColse listener) {
		this.listener = listener;
	}

	public interface SildeColse {
		void sildeColse();
	}

	/**
	 * Adapter over the fixed entry list; setData must run before the list asks for rows, since
	 * getCount reads dataList.
	 */
	class BackListAdapter extends BaseAdapter {
		private Context context;
		private List<BackBean> dataList;
		LayoutInflater inflater;

		public BackListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<BackBean> data) {
			dataList = data;
		}

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; rows are bound straight from dataList by position
			// in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.back_item, null);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Icon and title are set on every bind, recycled rows included, so nothing from an
			// earlier position stays visible.
			viewHolder.iconView.setImageResource(dataList.get(position).imageId);
			viewHolder.title.setText(dataList.get(position).title);

			return convertView;
		}

		class ViewHolder {
			public ImageView iconView;
			public TextView title;

		}
	}

	/**
	 * Holder for one menu entry; its fields are public and also have getters and setters.
	 */
	class BackBean {
		public BackBean(int image, String title2) {
			imageId = image;
			title = title2;
		}

		public int imageId;
		public String title;

		public int getImageId() {
			return imageId;
		}

		public void setImageId(int imageId) {
			this.imageId = imageId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}
}
