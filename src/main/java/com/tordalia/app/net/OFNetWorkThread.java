/*
 * Each instance serves one request. post or get stores the request and starts the thread. run
 * sends it, parses the reply into a ResultJson and, when a bean type was given, into a bean, and
 * then posts one runnable to the handler.
 */
package com.tordalia.app.net;

import com.tordalia.oxygen.util.OFJsonUtil;

/**
 * Runs one request through OFHttpWork and hands the outcome to its OFNetHandler on the main
 * thread: onSuccess or onFailure, then onFinish.
 */
public class OFNetWorkThread extends Thread {

	public String mTreadName;
	private OFNetHandler mHandler;
	private volatile boolean mCancelled;
	private boolean mPost;
	private String mUrl;
	private Class<?> mBeanType;
	private String mParams;
	private Object mObject;

	public OFNetWorkThread(ThreadGroup group, String name, OFNetHandler handler) {
		super(group, name);
		mTreadName = name;
		mHandler = handler;
	}

	public OFNetWorkThread(String name, OFNetHandler handler) {
		super(name);
		mTreadName = name;
		mHandler = handler;
	}

	public void post(String url, Class<?> beanType, String params, Object object) {
		mPost = true;
		mUrl = url;
		mBeanType = beanType;
		mParams = params;
		mObject = object;
		// start() can run only once per Thread, so a second post or get on the same instance
		// throws IllegalThreadStateException.
		start();
	}

	/**
	 * The last argument is not used; callers pass "".
	 */
	public void get(String url, Object object, String unused) {
		mPost = false;
		mUrl = url;
		mObject = object;
		start();
	}

	/**
	 * After this nothing of this request reaches the handler.
	 */
	public void cancelWork() {
		mCancelled = true;
	}

	@Override
	public void run() {
		final OFNetMessage msg = new OFNetMessage();
		msg.threadName = mTreadName;
		msg.beanType = mBeanType;
		msg.object = mObject;
		String[] reply;
		if (mPost) {
			// OFHttpWork cannot send a null body, which a request builder gives when it fails.
			reply = OFHttpWork.postResponse(mUrl, mParams == null ? "" : mParams);
		} else {
			reply = OFHttpWork.getResponse(mUrl);
		}
		// reply[0] of "0" means the request went through and reply[1] holds the body. Any other
		// value is passed on as the error text.
		boolean ok = "0".equals(reply[0]);
		if (ok) {
			msg.results = reply[1];
			try {
				msg.rjson = new ResultJson(reply[1]);
				if (mBeanType != null) {
					msg.responsebean = (OFBaseBean) OFJsonUtil.getObjectFromJson(reply[1], mBeanType);
				}
			} catch (Exception e) {
				// A body that is not JSON, has no result, or throws while the bean is built turns
				// the success into a failure named by the exception class, such as JSONException.
				ok = false;
				msg.errors = e.getClass().getSimpleName();
			}
		} else {
			msg.errors = reply[0];
		}
		final boolean success = ok;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read on the main thread just before delivery, so a cancel made before this
				// runnable runs drops every callback, onFinish included.
				if (mCancelled) {
					return;
				}
				if (success) {
					mHandler.onSuccess(msg);
				} else {
					mHandler.onFailure(msg);
				}
				mHandler.onFinish(msg);
			}
		});
	}
}
