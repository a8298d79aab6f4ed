/*
 * Fills a list of devices, one row per DeviceInfo with an icon and the device name, and drives a
 * footer that reports when there are no devices. The icon comes from the device's own image URL
 * when it has one. Otherwise it comes from the shared head-face list in MyApplication, chosen by
 * headId, or else from a default drawable. In map mode the row at the selected index gets a
 * highlighted background.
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
import com.tordalia.app.model.DeviceInfo;
import com.tordalia.app.widget.MyFootView;
import com.tordalia.findta.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ManagerDeviceAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<DeviceInfo> item = new ArrayList<DeviceInfo>();
    /**
     * Row index to highlight; it starts at 0, so in map mode the first row is highlighted until
     * setSelected is called.
     */
    int selected;
    private boolean isFromMap;
    protected static  ImageLoader imageLoader = ImageLoader.getInstance();
    protected static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0))
            .build();
    private MyFootView footView;

    public ManagerDeviceAdapter(Context context,MyFootView footView,boolean isFromMap) {
        layoutInflater = LayoutInflater.from(context);
        this.footView=footView;
        this.isFromMap=isFromMap;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Stores the caller's list as is and does not refresh; the caller has to call
     * notifyDataSetChanged for the rows to change.
     */
    public void setItem(ArrayList<DeviceInfo> item) {
        this.item = item;
    }

    @Override
    public int getCount() {
        // The footer is updated as a side effect each time the list asks for the count. It shows
        // the no-devices text for a null or empty list and hides otherwise.
        if (item == null || item.size() == 0) {
            footView.showGetOverText("您当前没有设备");
        } else {
            footView.hideFootView();
        }
        return item == null ? 0 : item.size();
    }

    @Override
    public DeviceInfo getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the ViewHolder stored in the tag, so the icon and background are set
        // on every branch below to overwrite what the row showed before.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_manager_device, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iconImage);
            holder.name = (TextView) convertView.findViewById(R.id.DName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.get(position) != null) {
        	if(item.get(position).customImageUrl!=null&&!item.get(position).customImageUrl.equals("")){
        		imageLoader.displayImage(item.get(position).customImageUrl, holder.icon, MyApplication.circleOptions);
        	}else{
        		if(item.get(position).headId.equals("0")){
        			holder.icon.setImageResource(R.drawable.icon_user);
        		}else if (MyApplication.headFaceList != null && MyApplication.headFaceList.size() > 0 ) {
                    // An empty headId counts as 1, and positive ids are 1-based, so "4" becomes
                    // index 3 and "" becomes index 0. If the list has no entry at that index, the
                    // URL is empty.
                    int headId = item.get(position).headId.equals("")?1:Integer.parseInt(item.get(position).headId);
                    if(headId>0) headId=headId-1;
                    String iconUrl = MyApplication.headFaceList.size() > headId ? MyApplication.headFaceList.get(headId).get(1):"";
                    imageLoader.displayImage(iconUrl, holder.icon, MyApplication.circleOptions);
                }else{
                	holder.icon.setImageResource(R.drawable.icon_user);
                }
        	}
        	if(isFromMap&&selected == position){
            	 convertView.setBackgroundResource(R.drawable.of_listitem_select_bg);
             }else{
            	 convertView.setBackgroundResource(R.drawable.of_alert_listitem_selector);
             }
            holder.name.setText(item.get(position).deviceName);
        }
     
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
