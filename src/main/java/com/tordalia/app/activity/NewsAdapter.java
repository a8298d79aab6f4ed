/*
 * Feeds a list view from the NewInfo list passed to setData. Row views are reused through a
 * ViewHolder tag, so each row's child views are looked up only once. setData stores the list and
 * the FinalBitmap without refreshing the view, and getView binds the title, time and picture for
 * each position.
 */
package com.tordalia.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalia.app.bean.CmsHomePage4ztBean;
import com.tordalia.app.widget.MyFootView;
import com.tordalia.findta.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * Rows of the notice list: picture, title and publish time of each NewInfo.
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CmsHomePage4ztBean.NewInfo> dataList;
	private FinalBitmap fb;

	public NewsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list shows no rows. The footer stays with NewsActivity, which shows and hides it.
	 */
	public void setData(ArrayList<CmsHomePage4ztBean.NewInfo> dataList, MyFootView footView, FinalBitmap fb) {
		// The list is kept by reference and notifyDataSetChanged is not called, so the caller
		// refreshes the list after setData.
		this.dataList = dataList;
		this.fb = fb;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle. The holder is stored as the tag so
		// that later reuse skips the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.news_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every call, because a recycled row still shows the previous item.
		CmsHomePage4ztBean.NewInfo info = dataList.get(position);
		holder.title.setText(info.title);
		holder.time.setText(info.publishTime);
		fb.display(holder.image, info.imgUrl);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView title, time;
	}
}
