/*
 * Runs each request on its own new OFNetWorkThread, which joins one ThreadGroup per helper. The
 * group lets the cancel methods find running requests by name. The handler routes outcomes to the
 * NetWorkHelpInterf target. A reply whose result is 0 goes to uiSuccess and any other result to
 * uiError. Failures go to uiFailure, and every finish goes to uiFinish. A single TaProgress bar is
 * created on first use and reused.
 */
package com.tordalia.app.base;

import android.content.Context;

import com.tordalia.app.MyApplication;
import com.tordalia.app.net.OFNetHandler;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.OFNetWorkThread;
import com.tordalia.app.widget.TaProgress;

import java.util.Arrays;

public class NetWorkHelp {

	protected ThreadGroup mThreadGroup;
	protected NetWorkHelpInterf mInterface;
	private TaProgress progressBar;
	public Context mContext;

	protected OFNetHandler mNetHandler = new OFNetHandler() {

		@Override
		public void onSuccess(OFNetMessage msg) {
			// Checks the result from the parsed bean if there is one, otherwise from the raw JSON:
			// result 0 calls uiSuccess, while any other value, such as 3, calls uiError.
			if (msg.responsebean != null) {
				if (msg.responsebean.result == 0) {
					mInterface.uiSuccess(msg);
				} else {
					mInterface.uiError(msg);
				}
			} else {
				if (msg.rjson.result == 0) {
					mInterface.uiSuccess(msg);
				} else {
					mInterface.uiError(msg);
				}
			}
		}

		@Override
		public void onFailure(OFNetMessage msg) {
			mInterface.uiFailure(msg);
		}

		@Override
		public void onFinish(OFNetMessage msg) {
			mInterface.uiFinish(msg);
		}
	};

	public NetWorkHelp(Context context, NetWorkHelpInterf inter) {
		this.mContext = context;
		mInterface = inter;
		// The group is named after the context's class, such as the concrete activity subclass.
		mThreadGroup = new ThreadGroup(mContext.getClass().getName());
	}

	public void showProgressBar() {
		// Closes any open bar first, so repeated calls reuse the same instance instead of stacking
		// dialogs.
		dismssProgressBar();
		if (progressBar==null) {
			progressBar=new TaProgress(mContext);
		}
		progressBar.openProgressDialog();
	}

	public void dismssProgressBar() {
		if (progressBar!=null) {
			progressBar.closeProgress();
		}
	}

	public void cancelwhichNet(String threadName) {
		OFNetWorkThread[] threads = new OFNetWorkThread[mThreadGroup.activeCount()];
		// A thread may end between the count and the enumeration; only the filled slots are kept.
		threads = Arrays.copyOf(threads, mThreadGroup.enumerate(threads));
		for (OFNetWorkThread net : threads) {
			// Every running thread with this name is cancelled, so several requests that share a
			// name all stop together.
			if (net.mTreadName.equals(threadName)) {
				net.cancelWork();
			}
		}
	}

	public void cancelAllNet() {
		OFNetWorkThread[] threads = new OFNetWorkThread[mThreadGroup.activeCount()];
		threads = Arrays.copyOf(threads, mThreadGroup.enumerate(threads));
		for (OFNetWorkThread net : threads) {
			net.cancelWork();
		}
	}

	public void onDestroy() {
		cancelAllNet();
	}

	/**
	 * 网络请求
	 */

	public void netPost(String netName, String params, Class<?> beanType) {
		// Fills in MyApplication.APP_URL and a null object, then goes through the five-argument
		// overload.
		netPost(netName, MyApplication.APP_URL, params, beanType, null);
	}

	/**
	 * 网络请求
	 */

	public void netPost(String netName, String url, String params, Class<?> beanType) {
		netPost(netName, url, params, beanType, null);
	}

	/**
	 * 网络请求
	 */

	public void netPost(String netName, String url, String params, Class<?> beanType, Object object) {
		new OFNetWorkThread(mThreadGroup, netName, mNetHandler).post(url, beanType, params, object);
	}

	/**
	 * 网络请求
	 */

	public void netPost(String flag, String netName, String url, String params, Class<?> beanType, Object object) {
		new OFNetWorkThread(mThreadGroup, netName, mNetHandler).post(url, beanType, params, object);
	}

	/**
	 * 网络请求
	 */

	public void netGet(String netName, String url, Object object) {
		new OFNetWorkThread(mThreadGroup, netName, mNetHandler).get(url, object, "");
	}
}
