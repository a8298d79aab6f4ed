/*
 * Shows a grid of recommended devices fetched with "recommondDeviceList" and opens DeviceBuyWeb
 * with the tapped item's bugUrl. The adapter is created in onCreate but attached to the grid only
 * in uiSuccess, after setData, so getCount does not run before the list is set. Each cell shows a
 * title and an image loaded through FinalBitmap.
 */
package com.tordalia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.DeviceBuyBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.findta.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class DeviceBuyActivity extends BaseActivtiy {
	GridView gridView;
	GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_device);
		setTitles("购买设备");
		gridView = (GridView) findViewById(R.id.gridView);

		adapter = new GridAdapter(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DeviceBuyActivity.this, DeviceBuyWeb.class);
				// The position indexes the adapter's list directly, so the cast yields that cell's
				// DeviceList entry.
				DeviceBuyBean.DeviceList devList = (DeviceBuyBean.DeviceList) adapter.getItem(position);
				intent.putExtra("bugUrl", devList.bugUrl);
				startActivity(intent);
			}
		});
		requestDeviceList();
	}

	private void requestDeviceList() {
		String params = PackagePostData.recommondDeviceList();
		netPost("recommondDeviceList", params, DeviceBuyBean.class);

	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		DeviceBuyBean bean = (DeviceBuyBean) msg.responsebean;
		adapter.setData(bean.detail.deviceList);
		gridView.setAdapter(adapter);
		// Makes the grid rebuild every cell from the newly set list.
		adapter.notifyDataSetInvalidated();
	}

	class GridAdapter extends BaseAdapter {

		ArrayList<DeviceBuyBean.DeviceList> deviceList;

		public void setData(ArrayList<DeviceBuyBean.DeviceList> deviceList) {
			this.deviceList = deviceList;
		}

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0; the click handler uses only the position.
			return 0;
		}

		public FinalBitmap fb;
		private Context context;

		public GridAdapter(Context context) {
			fb = FinalBitmap.create(context);
			// FinalBitmap shows the launcher icon while each image loads.
			fb.configLoadingImage(R.drawable.ic_launcher);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewhander;
			// The ViewHolder caches both child views in the cell's tag, so findViewById runs only
			// when a new cell is inflated.
			if (convertView == null) {
				viewhander = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.device_buy_item, null);
				viewhander.title = (TextView) convertView.findViewById(R.id.title);
				viewhander.deviceImage = (ImageView) convertView.findViewById(R.id.deviceImage);
				convertView.setTag(viewhander);
			} else {
				viewhander = (ViewHolder) convertView.getTag();
			}
			viewhander.title.setText(deviceList.get(position).title);
			// This runs on every bind, including recycled cells, so each cell shows the image for
			// its current position.
			fb.display(viewhander.deviceImage, deviceList.get(position).imageUrl);
			return convertView;
		}

		class ViewHolder {
			public TextView title;
			public ImageView deviceImage;
		}
	}
}
