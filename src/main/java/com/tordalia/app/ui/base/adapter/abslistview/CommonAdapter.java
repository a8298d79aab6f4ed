/*
 * Binds a list to an AdapterView through one row layout. getView asks ViewHolder for a recycled or
 * newly inflated row, lets the subclass fill it in convert, and returns the row's root view.
 */
package com.tordalia.app.ui.base.adapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list with one row layout; subclasses fill each row in convert. The list is kept
 * by reference, so changes to it show after notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected int mLayoutId;
	protected List<T> mDatas;

	public CommonAdapter(Context context, int layoutId, List<T> datas) {
		this.mContext = context;
		this.mLayoutId = layoutId;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the AdapterView asks for no rows and getItem is not
		// reached.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		// convert runs for recycled rows too, so it must set every view it uses or values from
		// another position stay visible.
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	protected abstract void convert(ViewHolder viewHolder, T item, int position);
}
