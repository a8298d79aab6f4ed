/*
 * Adapts device-type rows for a dropdown. setItem replaces the rows and refreshes the view at
 * once, and each row shows only the second string of its entry.
 */
package com.tordalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordalia.findta.R;

import java.util.List;

/**
 * Rows of the device-type dropdown. Each entry is a row of MyApplication.equipmentList: the type
 * id at index 0 and the shown name at index 1.
 */
public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	private List<List<String>> items;

	public DeviceListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list shows no rows.
	 */
	public void setItem(List<List<String>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of the inflated layout must itself be a TextView, because the row view is
			// cast directly. Each entry needs at least two strings, or get(1) throws.
			convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
		}
		((TextView) convertView).setText(items.get(position).get(1));
		return convertView;
	}
}
