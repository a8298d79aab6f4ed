/*
 * Shows a list of messages as swipeable rows, each with a detail text and a time text. Rows are
 * counted and filled from the string list passed to setData, while getItem and getData read a
 * separate MsgItem list. clear empties both lists and refreshes.
 */
package com.tordalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordalia.app.bean.MessageListInfo;
import com.tordalia.app.widget.SwipeListView;
import com.tordalia.findta.R;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private List<String> dataLsit;
    ArrayList <MessageListInfo.MsgItem> data = new ArrayList<MessageListInfo.MsgItem>();
    LayoutInflater inflater;
    public MessageListAdapter(Context c) {
        inflater = LayoutInflater.from(c);
    }
    public void setData(List<String> dataLsit){
        this.dataLsit = dataLsit ;
    }
    public ArrayList <MessageListInfo.MsgItem> getData(){
        return data;
    }

    public void clear() {
        data.clear();
        // The rows come from dataLsit, so it is emptied too.
        dataLsit.clear();
        notifyDataSetChanged();
    }

    /**
     * setData has to be called before the list is drawn, because the count reads dataLsit, which
     * has no value until then.
     */
    @Override
    public int getCount() {
        return dataLsit.size();
    }

    @Override
    public MessageListInfo.MsgItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder {
        TextView localtime,detail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null ;
        if(convertView ==null){
            convertView = inflater.inflate(R.layout.messagelistitem, null);
            holder = new ViewHolder();
            holder.detail = (TextView) convertView.findViewById(R.id.txt_detail);
            holder.localtime =  (TextView) convertView.findViewById(R.id.localtime);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // 添加或刷新数据后，清空Adapter缓存信息
        ((SwipeListView) parent).recycle(convertView, position);
        // Raises the child with id front to the top of its parent's drawing order, so it is drawn
        // over the other layers of the row.
        convertView.findViewById(R.id.front).bringToFront();
        // Both text fields get the same string from this position.
        holder.detail.setText(dataLsit.get(position).toString());
        holder.localtime.setText(dataLsit.get(position).toString());
        return convertView;
    }
}
