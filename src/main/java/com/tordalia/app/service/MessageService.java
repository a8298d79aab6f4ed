/*
 * One self-rescheduling runnable on the main looper drives the polling. It checks the sign-in,
 * posts the count request through NetWorkHelp and schedules itself again. Replies come back to
 * uiSuccess, which stores the counts and broadcasts the total. onDestroy removes the pending run
 * and releases the NetWorkHelp.
 */
package com.tordalia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tordalia.app.MyApplication;
import com.tordalia.app.activity.MainHomeActivity;
import com.tordalia.app.base.NetWorkHelp;
import com.tordalia.app.base.NetWorkHelpInterf;
import com.tordalia.app.bean.GetNewMsgCountBean;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;

import java.util.List;

/**
 * Asks for the new message counts right at start and then every
 * MainHomeActivity.REFRESH_INTERVAL ms while a user is signed in, keeps them in
 * MyApplication.messageCounts and tells the screens through the "com.tordalia.msg.receiver"
 * broadcast. It stops itself once nobody is signed in.
 */
public class MessageService extends Service implements NetWorkHelpInterf {
	private Handler handler = new Handler(Looper.getMainLooper());
	private NetWorkHelp mNetHelp;

	private Runnable refresh = new Runnable() {

		@Override
		public void run() {
			if (TextUtils.isEmpty(MyApplication.getPref().username)) {
				// Returning before postDelayed ends the chain, so no further run is scheduled
				// after stopSelf.
				stopSelf();
				return;
			}
			String param = PackagePostData.getNewMsgCount("zhaoTa", MyApplication.getPref().userId);
			mNetHelp.netPost("getNewMsgCount", param, GetNewMsgCountBean.class);
			// Scheduled right after the request is sent, not after it returns, so the runs keep
			// their interval even when a reply is slow or lost.
			handler.postDelayed(this, MainHomeActivity.REFRESH_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mNetHelp = new NetWorkHelp(this, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start (a new sign-in) asks at once and restarts the interval.
		handler.removeCallbacks(refresh);
		refresh.run();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		mNetHelp.onDestroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		if ("getNewMsgCount".equals(msg.threadName)) {
			GetNewMsgCountBean ret = (GetNewMsgCountBean) msg.responsebean;
			List<Integer> counts = ret.detail.count;
			// Keyed by list index, as MainHomeActivity and MessageDetailActivity store them.
			for (int i = 0, length = counts.size(); i < length; i++) {
				// For example, counts [2, 0, 5] stores "0"=2, "1"=0 and "2"=5, which
				// getMessageAllCount sums to 7. Keys beyond the list's length keep their old
				// values.
				MyApplication.messageCounts.put((i + ""), counts.get(i));
			}
			Intent intent = new Intent("com.tordalia.msg.receiver");
			intent.putExtra("intParam", ret.detail.allCount);
			sendBroadcast(intent);
		}
	}

	@Override
	public void uiError(OFNetMessage msg) {
	}

	@Override
	public void uiFailure(OFNetMessage msg) {
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
	}

	@Override
	public void InterruptNet(String threadName) {
	}
}
