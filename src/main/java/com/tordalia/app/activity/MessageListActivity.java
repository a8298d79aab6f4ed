/*
 * Shows every message type with its unread count, opens that type's detail screen on a tap, and
 * lets the user switch reminders on or off per type. The right button toggles switch mode: turning
 * it on queries the saved reminder settings, and turning it off posts only the types whose flag
 * differs from the snapshot taken when that query answered. Flags and unread counts are stored on
 * the shared message type constants. The snapshot in mSwitchStates is what unchanged-checks and
 * rollbacks compare against. A broadcast receiver, registered in onResume and unregistered in
 * onPause, refreshes counts while the screen is visible.
 */
package com.tordalia.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.GetMsgRemindBean;
import com.tordalia.app.bean.NotifyMessageBean;
import com.tordalia.app.manager.MessageTypeAdapter;
import com.tordalia.app.message.DNAMessageType;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.findta.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivtiy {
	private ListView mListView;
	private MessageTypeAdapter mAdapter;
	private boolean mIsSwitch=false;

	/**
	 * values() returns a new array, but its elements are the shared enum constants, so setUnread
	 * and setSwitchflag change state that any other holder of these constants also sees.
	 */
	private DNAMessageType[] typeDatas=DNAMessageType.values();
	/**
	 * Holds each type's reminder flag as the server last reported it, at the same index as
	 * typeDatas; entries stay null until the first query reply arrives.
	 */
	private String[] mSwitchStates=new String[typeDatas.length];
	/**
	 * Sent as the attributeName of every changed entry in the save request.
	 */
	public static String AttributeName="IS_SEND_MSG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagetypelist);
		setTitles(R.string.messagealert);
		mListView=(ListView) findViewById(R.id.listView1);
		mAdapter=new MessageTypeAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DNAMessageType type=mAdapter.getItem(position);
				Intent intent=new Intent(MessageListActivity.this, MessageDetailActivity.class);
				// The extra carries the type's numeric code as a string, for example 3 becomes
				// "3".
				intent.putExtra("msgType", String.valueOf(type.getType()));
				startActivity(intent);
			}
		});
		// The receiver must exist before onResume registers it.
		mMsgReciver=new MyMsgReciver();
		initView();
	}

	public void rightBtnFresh() {
	}

	private void initView() {
		setTitles(R.string.message_warn);
		setRightBtn(R.string.switchflag,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the query reply at the success handler puts the adapter into switch mode,
				// so a failed query leaves the list unswitched while the button already reads as
				// save.
				mIsSwitch=!mIsSwitch;
				if (mIsSwitch) {
					mIsSwitch=true;
					getMsgRemind();
					setRightBtn(R.string.switchsave);
				}else {
					setRightBtn(R.string.switchflag);
					switchMsgRemind();
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		freshData();
		registerReceiver(mMsgReciver, new IntentFilter("com.tordalia.msg.receiver"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void freshData() {
		for (DNAMessageType aType : typeDatas) {
			int count=0;
			// A type with no entry in the shared count map shows 0 unread.
			if (MyApplication.messageCounts.get(String.valueOf(aType.getType())) != null) {
				count=MyApplication.messageCounts.get(String.valueOf(aType.getType()));
			}
			aType.setUnread(count);
		}
		mAdapter.setmIsSwitch(mIsSwitch);
		mAdapter.notifyDataSetChanged();
	}
	
	private void getMsgRemind() {
		showProgressDialog();
		String params=PackagePostData.queryUserRemindCfg(MyApplication.getPref().userId);
		netPost("queryUserRemindCfg", params, GetMsgRemindBean.class);
	}
	
	private boolean switchUnchanged(){
		// Collects the current flags in typeDatas order so they line up with the snapshot.
		String[] flags= new String[typeDatas.length];
		for (int i = 0; i < typeDatas.length; i++) {
			DNAMessageType type=typeDatas[i];
			flags[i]=type.getSwitchflag();
		}
		// Arrays.equals compares element by element, and null matches null.
		return Arrays.equals(mSwitchStates, flags);
	}
	private void switchMsgRemind() {
		//是否有改动
		if (switchUnchanged()) {
			mAdapter.setmIsSwitch(false);
			mAdapter.notifyDataSetChanged();
			return ;
		}
		JSONArray serviceAttrList=new JSONArray();
		try {
			for (int i = 0; i < typeDatas.length; i++) {
				DNAMessageType type=typeDatas[i];
				// Only changed types are sent: with snapshot {"1","0","1"} and current flags
				// {"1","1","1"}, the list holds one entry, for the second type, with isRemind "1".
				if (!type.getSwitchflag().equals(mSwitchStates[i])) {
					JSONObject jobj=new JSONObject();
					jobj.put("serviceId", type.getServiceId());
					jobj.put("attributeName",AttributeName);
					jobj.put("isRemind", type.getSwitchflag());
					serviceAttrList.put(jobj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If building the JSON fails part way, the entries built so far are still posted.
		String params=PackagePostData.userRemindCfg(MyApplication.getPref().userId, serviceAttrList);
		netPost("userRemindCfg", params, NotifyMessageBean.class);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		if ("queryUserRemindCfg".equals(msg.threadName)) {
			hideProgressDialog();
			GetMsgRemindBean bean=(GetMsgRemindBean) msg.responsebean;
			ArrayList<GetMsgRemindBean.ServiceAttr> attrs=bean.detail.cfgList;
			if (attrs==null) {
				return;
			}
			// A reply of "0" for existsContract only shows a toast; the flags are still applied
			// below.
			if ("0".equals(bean.detail.existsContract)) {
				Toast.makeText(this, R.string.not_addservice_msg,Toast.LENGTH_SHORT).show();
			}
			
			for (int i = 0; i < typeDatas.length; i++) {
				DNAMessageType type=typeDatas[i];
				// Each type starts at "0" and takes isRemind from any entry whose serviceId parses
				// to its own; if several match, the last one wins, and non-numeric ids are
				// skipped.
				type.setSwitchflag("0");
				for (GetMsgRemindBean.ServiceAttr attr:attrs) {
					try {
						int serviceId=Integer.parseInt(attr.serviceId);
						if(type.getServiceId()==serviceId){
							type.setSwitchflag(attr.isRemind);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Records the value just shown so later changes and rollbacks compare against it.
				mSwitchStates[i]=type.getSwitchflag();
			}
			mAdapter.setmIsSwitch(true);
			mAdapter.notifyDataSetChanged();
		}else if ("userRemindCfg".equals(msg.threadName)) {

			// The snapshot is not updated here; the next switch-on queries again and rewrites it.
			Toast.makeText(getBaseContext(), R.string.set_sucess,Toast.LENGTH_LONG).show();
			mAdapter.setmIsSwitch(false);
			mAdapter.notifyDataSetChanged();
		}

	}
	
	@Override
	public void uiError(OFNetMessage msg) {
		// A failed save puts every flag back to the snapshot before the base class handles the
		// error.
		if ("userRemindCfg".equals(msg.threadName)) {
			resetSwitch();
		}
		super.uiError(msg);
	}
	@Override
	public void uiFailure(OFNetMessage msg) {
		if ("userRemindCfg".equals(msg.threadName)) {
			resetSwitch();
		}
		super.uiFailure(msg);
	}
	private void resetSwitch() {
		for (int i = 0; i < typeDatas.length; i++) {
			DNAMessageType type=typeDatas[i];
			type.setSwitchflag(mSwitchStates[i]);
		}
		mAdapter.setmIsSwitch(false);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Registered again by onResume, which also re-reads the counts.
		unregisterReceiver(mMsgReciver);
	}

	MyMsgReciver mMsgReciver;

	/**
	 * Any broadcast on this action takes the new counts, takes the adapter out of switch mode and
	 * redraws.
	 */
	private class MyMsgReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter!=null) {
				freshData();
				mAdapter.setmIsSwitch(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

}
