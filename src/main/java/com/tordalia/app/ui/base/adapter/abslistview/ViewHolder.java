/*
 * Caches the child views of one list row so that findViewById runs once per id per row. The holder
 * is stored as the row's tag when the row is created, and get reads it back when the row is
 * recycled. getView and setText then serve the cached views to the adapter's convert.
 */
package com.tordalia.app.ui.base.adapter.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Keeps one row's views, found once by id and reused while the row is recycled.
 */
public class ViewHolder {
	private SparseArray<View> views = new SparseArray<View>();
	private View convertView;

	private ViewHolder(View convertView) {
		this.convertView = convertView;
		// The tag is how get finds this holder again when the row comes back as convertView, so
		// nothing else may use this row's tag.
		convertView.setTag(this);
	}

	/**
	 * Returns the holder of a recycled row, or inflates the layout for a new row.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			// attachToRoot is false, so the parent only supplies layout params and the AdapterView
			// adds the row itself.
			return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// An id that is not found is stored as null, and SparseArray.get gives null for it, so
			// the search runs again on the next call.
			views.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the caller assigns the result.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}
}
