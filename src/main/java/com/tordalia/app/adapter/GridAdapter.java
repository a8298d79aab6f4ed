/*
 * Adapts a list of strings to grid cells, each holding an icon view and an add label kept in a
 * ViewHolder. For each position getView chooses between the add cell and a circular icon loaded
 * from a URL with the shared circleOptions. Because cells are recycled, each branch resets the
 * view state the other branch may have left.
 */
package com.tordalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalia.app.MyApplication;
import com.tordalia.findta.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Cells of the icon grid in GridPopupWindow: each entry is an icon URL, except the literal "ADD",
 * which shows the add cell that opens the picture chooser.
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items;

	public GridAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the list without calling notifyDataSetChanged, so the grid shows it only on its next
	 * refresh.
	 */
	public void setItem(ArrayList<String> items) {
		this.items = items;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.grid_item_icon);
			holder.add = (TextView) convertView.findViewById(R.id.grid_item_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String item = items.get(position);
		// The literal is the receiver of equals, so a null entry takes the icon branch instead of
		// throwing.
		if ("ADD".equals(item)) {
			// A recycled cell may still be loading an icon, which would cover the add picture.
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			holder.icon.setImageResource(R.drawable.grid_add);
			holder.add.setVisibility(View.VISIBLE);
		} else {
			// Hidden here because a recycled add cell would still have the label visible.
			holder.add.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(item, holder.icon, MyApplication.circleOptions);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView add;
	}
}
