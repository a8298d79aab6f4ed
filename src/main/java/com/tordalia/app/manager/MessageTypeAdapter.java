/*
 * Shows every DNAMessageType constant as one list row, in one of two modes chosen by setmIsSwitch.
 * In normal mode a row shows an icon, a title and an unread badge. In switch mode the indicator
 * area is hidden and a toggle writes the constant's switchflag directly. Because rows read and
 * write the enum constants themselves, toggle changes last for the whole process and are seen by
 * any other code that reads those constants.
 */
package com.tordalia.app.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tordalia.app.message.DNAMessageType;
import com.tordalia.findta.R;

public class MessageTypeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * values() gives a new array but the same constants, so unread counts set elsewhere show up
	 * here and toggles write back into them.
	 */
	private DNAMessageType[] messages = DNAMessageType.values();
	/**
	 * Read on every bind; rows already on screen change only when the list calls getView again,
	 * for example after notifyDataSetChanged.
	 */
	private boolean mIsSwitch = false;

	public MessageTypeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setmIsSwitch(boolean mIsSwitch) {
		this.mIsSwitch = mIsSwitch;
	}

	@Override
	public int getCount() {
		return messages.length;
	}

	@Override
	public DNAMessageType getItem(int position) {
		return messages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.messagetypeitem, null);
			holder = new ViewHolder();
			holder.imageicon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.txt_title = (TextView) convertView.findViewById(R.id.msgtype_title);
			holder.btn_unread = (TextView) convertView.findViewById(R.id.msgtype_num);
			holder.indicatorlayout = convertView.findViewById(R.id.indicatorlayout);
			holder.tb_toggle = (ToggleButton) convertView.findViewById(R.id.my_toogle);
			// Attached once per inflated row; it finds its item through the toggle's tag, which
			// each bind resets, so a recycled row edits the constant it currently shows.
			holder.tb_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Integer pos = (Integer) buttonView.getTag();
					DNAMessageType type = getItem(pos);
					if (type != null) {
						type.setSwitchflag(isChecked?"1":"0");
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DNAMessageType type = getItem(position);
		if (mIsSwitch) {
			holder.indicatorlayout.setVisibility(View.GONE);
			// Type -1 (the PENGZHANG constant) gets no toggle in switch mode.
			if (-1==type.getType()) {
				holder.tb_toggle.setVisibility(View.GONE);
			}else {
				holder.tb_toggle.setVisibility(View.VISIBLE);
			}
			
		}else {
			holder.indicatorlayout.setVisibility(View.VISIBLE);
			holder.tb_toggle.setVisibility(View.GONE);
			if (type.getUnread() > 0) {
				holder.btn_unread.setVisibility(View.VISIBLE);
				// Counts above 99 are capped in the text: 150 shows "99+", 7 shows "7".
				String num = type.getUnread()>99?"99+":(""+type.getUnread());
				holder.btn_unread.setText(num);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
				// shift.
				holder.btn_unread.setVisibility(View.INVISIBLE);
			}
		}
		holder.imageicon.setImageResource(type.getDrawId());
		holder.txt_title.setText(type.getStringId());
		boolean flag = "1".equals(type.getSwitchflag());
		// The tag must be set before setChecked, because setChecked fires the listener, which
		// reads the tag; with the old tag, a recycled row would copy this row's flag into the
		// previous item.
		holder.tb_toggle.setTag(position);
		holder.tb_toggle.setChecked(flag);
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageicon;
		public TextView txt_title;
		public TextView btn_unread;
		public View indicatorlayout;
		public ToggleButton tb_toggle;
	}
}
