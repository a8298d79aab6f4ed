/*
 * Shows one round device icon per DeviceInfo and marks a single checked device with a blue circle
 * behind its icon, the rest with white. The check is kept as a device id rather than a position.
 * setData picks the first device only when nothing is checked yet, and checkOne sets it from a
 * tapped position. As a result, the mark follows the same device across list reloads.
 */
package com.tordalia.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.model.DeviceInfo;
import com.tordalia.findta.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MapDeviceListAdapter extends BaseAdapter {
    List<DeviceInfo> mData = new ArrayList<DeviceInfo>();
    private Context mContext;
    private List<String> lastUrlCache = new ArrayList<String>();
    private String checkedDeviceId = null;

    public MapDeviceListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until setData is called again.
     */
    public void setData(List<DeviceInfo> data) {
        mData.clear();
        mData.addAll(data);
        if (data.size() > 0 && checkedDeviceId == null) {
            checkedDeviceId = data.get(0).deviceId;
        }
        notifyDataSetChanged();

    }

    public void checkOne(int position) {
        checkedDeviceId = mData.get(position).deviceId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DeviceInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.homepage_device_list_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.deviceIconView);
        DeviceInfo info = getItem(position);
        // Compared by id, so a checkedDeviceId that matches no entry leaves every icon white.
        if (info.deviceId.equals(checkedDeviceId)) {
            imageView.setBackgroundResource(R.drawable.circle_blue);
        } else {
            imageView.setBackgroundResource(R.drawable.circle_white);
        }

        if (!TextUtils.isEmpty(info.customImageUrl)) {
            ImageLoader.getInstance().displayImage(info.customImageUrl, imageView, MyApplication.circleOptions);
        } else if (MyApplication.headFaceList != null && MyApplication.headFaceList.size()>0) {
            if (info.headId.equals("0")) {
                imageView.setImageResource(R.drawable.icon_user);
            } else {
                // headId is parsed only when it is non-empty and shorter than three characters;
                // otherwise 1 is used. Ids are 1-based, so "3" reads entry 2 when the list has at
                // least 3 entries. A list that is too short gives an empty URL and the default
                // icon.
                int headId = (!info.headId.equals("") && info.headId.length() < 3) ? Integer.parseInt(info.headId) : 1;
                String iconUrl = MyApplication.headFaceList.size() >= headId ? MyApplication.headFaceList.get(headId - 1).get(1) : "";
                if (iconUrl.equals("")) {
                    imageView.setImageResource(R.drawable.icon_user);
                } else {
                    ImageLoader.getInstance().displayImage(iconUrl, imageView, MyApplication.circleOptions);
                }
            }
        } else {
            imageView.setImageResource(R.drawable.icon_user);
        }
        return convertView;
    }

}
