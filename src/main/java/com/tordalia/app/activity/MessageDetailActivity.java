/*
 * Lists messages of one type, taken from the "msgType" intent extra, and loads further pages as
 * the list is scrolled to its end. The type "-1" is a special case that loads a one-shot news
 * history list and opens an article detail on tap, while any other type pages through the message
 * list and then refreshes the unread counts. Each reply is dispatched in uiSuccess by thread name,
 * and uiFinish re-arms paging after every request, whatever its outcome. A footer view shows
 * loading progress, end-of-data notes and errors. Unread counts live in the shared
 * MyApplication.messageCounts map, which this screen zeroes for its type and refills from the
 * server.
 */
package com.tordalia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.CmsHomePage4ztBean;
import com.tordalia.app.bean.GetNewMsgCountBean;
import com.tordalia.app.bean.MessageAEvent;
import com.tordalia.app.bean.MessageListInfo;
import com.tordalia.app.message.DNAMessageType;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.app.widget.MyFootView;
import com.tordalia.findta.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MessageDetailActivity extends BaseActivtiy {
	ListView mListview;
	MessageAdapter mAdapter;
	MyFootView mFootView;
	String msgType;
	/**
	 * getNext guards against overlapping page requests; pageNo is the zero-based page last
	 * requested or returned, and pages is the server's total page count.
	 */
	private boolean getNext;
	private int pageNo;
	private int pages;
	private String vechid;
	private String recdId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelistview);
		msgType = getIntent().getStringExtra("msgType");
		initTitle();
		mListview = (ListView) findViewById(R.id.messagelist);
		mAdapter = new MessageAdapter(this);
		mFootView = new MyFootView(this);
		mListview.addFooterView(mFootView, null, false);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row sits at index getCount(), so this check keeps a tap on it from
				// indexing past the data.
				if (position < mAdapter.getCount()) {
					MessageListInfo.MsgItem info = mAdapter.getData().get(position);
					if (("-1").equals(msgType)) {
						Intent intent = new Intent(MessageDetailActivity.this, ActivityInfoDetailsActivity.class);
						intent.putExtra("newsId", info._id);
						startActivity(intent);
					} else {
						EventBus.getDefault().post(new MessageAEvent()) ;
					}
				}
			}
		});

		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with pages 3, reaching the bottom at page 0 loads page 1, then page 2,
				// and at page 2 the test 2 < 2 fails and loading stops; while pages is still 0,
				// nothing more is requested.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					if (pageNo < pages - 1 && getNext) {
						getNext = false;
						pageNo++;
						if ("-1".equals(msgType)) {
							getCmsList3zt();
						} else {
							getMsgList();
						}
					}
				}
			}
		});
		if ("-1".equals(msgType)) {
			getCmsList3zt();
		} else {
			getMsgList();
		}
	}

	private void refreshMsgCount() {
		String params = PackagePostData.getNewMsgCount("zhaoTa", MyApplication.getPref().userId);
		netPost("getNewMsgCount", params, GetNewMsgCountBean.class);
	}

	@Override
	protected void initTitle() {
		// A missing or non-numeric type leaves type at 0, since Integer.parseInt throws
		// NumberFormatException for both.
		int type = 0;
		try {
			 type = Integer.parseInt(msgType);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int titleid = DNAMessageType.getTypeString(type);
		setTitles(titleid);
		// Zeroes the unread count for this type before the total is recomputed.
		MyApplication.messageCounts.put(msgType, 0);
		MyApplication.getMessageAllCount();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		msgType = intent.getStringExtra("msgType");
		initTitle();
		// The list starts over with the new type's first page.
		pageNo = 0;
		// Stays false until uiFinish, so scrolling cannot request another page while the first one
		// loads.
		getNext = false;
		mAdapter.clear();
		if ("-1".equals(msgType)) {
			getCmsList3zt();
		} else {
			getMsgList();
		}
	}

	private void getMsgList() {
		mFootView.showGetingProgress();
		netPost("msgListPage", PackagePostData.getMessageListPage(msgType, pageNo), MessageListInfo.class);
	}

	public void getCmsList3zt() {
		// Sends no page number, so the whole history arrives in one reply.
		String params = PackagePostData.getCmsList4zt("4");
		netPost("cmsList3zt", params, CmsHomePage4ztBean.class);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		// Each news entry becomes a MsgItem with msgType 0, which makes the adapter show it as a
		// notice with a title and formatted time.
		if ("cmsList3zt".equals(msg.threadName)) {
			CmsHomePage4ztBean bean = (CmsHomePage4ztBean) msg.responsebean;
			ArrayList<MessageListInfo.MsgItem> list = new ArrayList<MessageListInfo.MsgItem>();
			if (bean.detail.historyList != null) {
				for (CmsHomePage4ztBean.AdInfo adInfo : bean.detail.historyList) {
					MessageListInfo.MsgItem info = new MessageListInfo.MsgItem();
					info.msg = adInfo.title;
					info._id = adInfo.newsId;
					info.msgType = 0;
					info.time = adInfo.publishTime;
					mAdapter.getData().add(info);
					list.add(info);
				}
			}
			if (list.size() == 0) {
				mFootView.showGetOverText(getResources().getString(R.string.no_message));
			} else {
				mFootView.showGetOverText(getResources().getString(R.string.getalldata));
			}
			mAdapter.notifyDataSetChanged();
		} else if (("msgListPage").equals(msg.threadName)) {
			MessageListInfo bean = (MessageListInfo) msg.responsebean;
			// The page number from the reply replaces the local one, so the next request follows
			// the server's count.
			pageNo = bean.pageNo;
			pages = bean.pages;
			for (MessageListInfo.MsgItem info : bean.detail.msgList) {
				mAdapter.getData().add(info);
			}
			if (bean.detail.msgList.size() > 0) {
				// The footer stays for the progress and notes of later pages.
				mFootView.hideFootView();
			} else {
				mFootView.showGetOverText(getString(R.string.no_data));
			}
			mAdapter.notifyDataSetChanged();
			// 刷新消息数目
			refreshMsgCount();
		} else if (("getNewMsgCount").equals(msg.threadName)) {
			// List index i becomes the map key "i", so counts are kept by numeric message type as
			// a string.
			GetNewMsgCountBean ret = (GetNewMsgCountBean) msg.responsebean;
			List<Integer> counts = ret.detail.count;
			if (MyApplication.messageCounts == null) {
				MyApplication.messageCounts = new HashMap<String, Integer>();
			}
			for (int i = 0; i < counts.size(); i++) {
				int temp = counts.get(i);
				MyApplication.messageCounts.put(i + "", temp);
			}
			MyApplication.getMessageAllCount();

			// allCount is broadcast so other screens can update their badge.
			Intent intent = new Intent("com.tordalia.msg.receiver");
			intent.putExtra("intParam", ret.detail.allCount);
			sendBroadcast(intent);
		}
	}

	@Override
	public void uiError(OFNetMessage msg) {
		// Shows the server's result note in the footer; uiFailure below shows the transport error
		// instead.
		mFootView.showGetOverText(msg.responsebean.resultNote);
	}

	@Override
	public void uiFailure(OFNetMessage msg) {
		mFootView.showGetOverText(msg.errors);
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
		super.uiFinish(msg);
		// Runs after success, error or failure alike, so the next scroll to the bottom can fetch
		// again.
		getNext = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class ViewHolder {
		TextView detail;
		TextView localtime;
	}

	class MessageAdapter extends BaseAdapter {

		ArrayList<MessageListInfo.MsgItem> data = new ArrayList<MessageListInfo.MsgItem>();
		LayoutInflater inflater;
		/**
		 * The first pattern parses the stored time and the second formats it for display, dropping
		 * the year.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd HH:mm");

		final Calendar calendar = Calendar.getInstance();

		public MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public ArrayList<MessageListInfo.MsgItem> getData() {
			return data;
		}

		public void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public MessageListInfo.MsgItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold hold;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.messageitem, null);
				hold = new ViewHold();
				hold.image = (ImageView) convertView.findViewById(R.id.imageView1);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				hold.detail = (TextView) convertView.findViewById(R.id.detail);
				hold.imageindicator = (ImageView) convertView.findViewById(R.id.imageindicator);
				hold.localtime = (TextView) convertView.findViewById(R.id.localtime);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			MessageListInfo.MsgItem item = data.get(position);
			// Type 0 items show their text as the title and the time as the detail; every other
			// type shows a fixed warning title with the message text as detail.
			if (item.msgType == 0) {
				hold.imageindicator.setVisibility(View.VISIBLE);
				hold.title.setText(item.msg);
				try {
					calendar.setTime(dateFormat.parse(item.time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				hold.detail.setText(dateFormat2.format(calendar.getTime()));
			} else {
				hold.imageindicator.setVisibility(View.INVISIBLE);
				hold.title.setText(getResources().getString(R.string.message_warn));
				hold.detail.setText(item.msg);
			}

			// Type 0 gets the notice icon; all other types get the read-message icon.
			if (item.msgType == 0) {
				hold.image.setBackgroundResource(R.drawable.icon_notice);
			} else {
				hold.image.setBackgroundResource(R.drawable.message_read);
			}
			return convertView;
		}

		class ViewHold {
			ImageView image;
			TextView title;
			TextView detail;
			TextView localtime;
			ImageView imageindicator;
		}

	}
}
