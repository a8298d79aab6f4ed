/*
 * Fragment counterpart of the base activity. onAttach creates a NetWorkHelp bound to the host
 * activity, so the request methods only work after attach. Results reach the ui methods; by
 * default only failures (a long toast of msg.errors) and finishes (closing the progress bar) do
 * anything. onDestroy cancels every running request.
 */
package com.tordalia.app.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tordalia.app.net.OFNetMessage;

public class BaseFragment extends Fragment implements NetWorkHelpInterf {
	
	
	
	public String TAG = getClass().getSimpleName();
	
	
	NetWorkHelp mNetHelp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Uses the host activity as the context, which NetWorkHelp needs to build its progress
		// bar.
		mNetHelp=new NetWorkHelp(activity, this);
	}

	@Override
	public void onDestroy() {
		// Cancels this fragment's requests, so callbacks do not arrive once it is gone.
		mNetHelp.onDestroy();
		super.onDestroy();
	}

	/********************** OFNetWorkThread ******************************/
	public void cancleNet(String threadName) {
		mNetHelp.cancelwhichNet(threadName);
	}

	public void showProgressBar() {
		mNetHelp.showProgressBar();
	}

	public void dismssProgressBar() {
		mNetHelp.dismssProgressBar();
	}

	public void netPost(String netName, String params, Class<?> beanType) {
		mNetHelp.netPost(netName, params, beanType);
	}

	public void netPost(String netName, String url, String params, Class<?> beanType) {
		mNetHelp.netPost(netName, url, params, beanType);
	}

	public void netPost(String netName, String url, String params, Class<?> beanType, Object object) {
		mNetHelp.netPost(netName, url, params, beanType, object);
	}

	public void netGet(String netName, String url, Object object) {
		mNetHelp.netGet(netName, url, object);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {

	}

	/**
	 * Empty, unlike the activity version: a subclass must override it to show server errors.
	 */
	@Override
	public void uiError(OFNetMessage msg) {

	}

	@Override
	public void uiFailure(OFNetMessage msg) {
		Toast.makeText(getActivity(), msg.errors, Toast.LENGTH_LONG).show();
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
		dismssProgressBar();
	}

	@Override
	public void InterruptNet(String threadName) {

	}
	
	public void hideKeyboard() {
		try
		{
			// Throws NullPointerException when there is no activity or no focused view, and the
			// catch ignores it, so the call then just does nothing.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
		}catch(NullPointerException e){}
	}
	
	public void gotoEdit(){}

}
