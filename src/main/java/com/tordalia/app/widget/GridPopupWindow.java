/*
 * Bottom popup showing a grid of image URLs for picking an icon. setDataSource supplies the URLs
 * and the ImageView to update, setDataListener the callback; both must be set before a tap, since
 * the click handler uses them without checks. A tap on the last cell opens SelectPicPopupWindow
 * and reports getPrivate(true); any other cell loads its URL into the target view and reports
 * getPrivate(false). The popup dismisses itself in both cases.
 */
package com.tordalia.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tordalia.app.MyApplication;
import com.tordalia.app.adapter.GridAdapter;
import com.tordalia.app.listener.GridBackListener;
import com.tordalia.findta.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class GridPopupWindow extends PopupWindow {
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)).build();
	View popView;
	private GridView popGridView;
	private GridAdapter gridAdapter;
	Activity context;
	GridBackListener listener;
	SelectPicPopupWindow menuWindow;
	ArrayList<String> iconList;
	ImageView iconImage;

	public GridPopupWindow(Activity context) {
		super(context);

		this.context = context;
		popView = LayoutInflater.from(context).inflate(R.layout.dropdown_gridview, null);
		gridAdapter = new GridAdapter(context);
		popGridView = (GridView) popView.findViewById(R.id.dropdown_gridview);
		popGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		popGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every tap reports its position twice, first with false and then with true inside
				// either branch.
				listener.getImageId(position, false);
				if (position == iconList.size() - 1) {
					listener.getImageId(position, true);
					dismiss();
					// This popup is dismissed before the picker is shown at the bottom of the
					// window, anchored on the tapped cell.
					menuWindow = new SelectPicPopupWindow(context);
					menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					listener.getPrivate(true);
				} else {
					listener.getImageId(position, true);
					String imageUrl = iconList.get(position);
					// Loads with the shared circleOptions from MyApplication, not with this
					// class's options field.
					imageLoader.displayImage(imageUrl, iconImage, MyApplication.circleOptions);
					dismiss();
					listener.getPrivate(false);
				}
			}

		});
		this.setContentView(popView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	public void setDataSource(ArrayList<String> data, ImageView iconImage) {
		iconList = data;
		this.iconImage = iconImage;
		gridAdapter.setItem(data);
		popGridView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
	}

	public void setDataListener(GridBackListener listener2) {
		this.listener = listener2;
		// Fires at once with position -1 and false, before any tap has happened.
		listener2.getImageId(-1, false);
	}
}
