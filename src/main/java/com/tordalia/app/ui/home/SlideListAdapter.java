/*
 * Feeds the side-menu ListView from the SlideItems.BOXLISTS array, one row per entry, and styles
 * each row by whether its checked layout reports checked. Rows are recycled through a ViewWrapper
 * stored as the view tag.
 */
package com.tordalia.app.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalia.findta.R;

public class SlideListAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Refers to the shared array itself, so the count and positions match SlideItems.BOXLISTS
	 * exactly.
	 */
	private SlideMenuItem[] data = SlideItems.BOXLISTS;

	public SlideListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public SlideMenuItem getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, since entries carry no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideMenuItem item = getItem(position);
		ViewWrapper wrapper;
		// A new row is inflated and its three child views cached in the tag; a recycled row reuses
		// the cached views.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sliding_menu_item, null);
			wrapper = new ViewWrapper();
			wrapper.layout = (SlideItemCheckedLayout) convertView.findViewById(R.id.checklayout);
			wrapper.tv_title = (TextView) convertView.findViewById(R.id.check_tv);
			wrapper.im_icon = (ImageView) convertView.findViewById(R.id.check_image);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) convertView.getTag();
		}
		wrapper.tv_title.setText(item.getStringId());
		// Both branches set background, text colour and icon, so a recycled row never keeps the
		// previous row's style. Checked rows get the pressed icon and listitem_blue text; the rest
		// get white text and the normal icon.
		if (wrapper.layout.isChecked()) {
			 wrapper.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg));
			wrapper.tv_title.setTextColor(mContext.getResources().getColor(R.color.listitem_blue));
			wrapper.im_icon.setImageResource(item.getDrawPressId());
		} else {
			wrapper.layout.setBackgroundDrawable(null);
			wrapper.tv_title.setTextColor(mContext.getResources().getColor(android.R.color.white));
			wrapper.im_icon.setImageResource(item.getDrawNormalId());
		}

		return convertView;
	}

	private class ViewWrapper {
		SlideItemCheckedLayout layout;
		TextView tv_title;
		ImageView im_icon;
	}
}
