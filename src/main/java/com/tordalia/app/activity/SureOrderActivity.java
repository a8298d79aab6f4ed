/*
 * Order confirmation screen for renewing a device's service package. It reads a device id and a
 * package id from the launching intent and fetches the order summary to fill the text views. The
 * pay button creates an order on the server and starts the Iapppay payment with the returned
 * transaction id. When payment succeeds, it notifies the server and moves on to the payment
 * records.
 */
package com.tordalia.app.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tordalia.app.MyApplication;
import com.tordalia.app.base.BaseActivtiy;
import com.tordalia.app.bean.ConfirmOrderForZhaoTaBean;
import com.tordalia.app.bean.PayOrderBean;
import com.tordalia.app.iappay.IappayPayInfo;
import com.tordalia.app.iappay.IapppayCallBack;
import com.tordalia.app.iappay.Payment;
import com.tordalia.app.net.OFNetMessage;
import com.tordalia.app.net.PackagePostData;
import com.tordalia.findta.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 确认订单
 * 
 */
@ContentView(R.layout.act_sure_order)
public class SureOrderActivity extends BaseActivtiy {
	@ViewInject(R.id.tv_account)
	private TextView tv_account;
	@ViewInject(R.id.tv_model)
	private TextView tv_model;
	@ViewInject(R.id.tv_sequence)
	private TextView tv_sequence;
	@ViewInject(R.id.tv_xufei_combo_type)
	private TextView tv_xufei_combo_type;
	@ViewInject(R.id.tv_combo_service_start_time)
	private TextView tv_combo_service_start_time;
	@ViewInject(R.id.tv_combo_service_end_time)
	private TextView tv_combo_service_end_time;
	@ViewInject(R.id.tv_xufei_combo_price)
	private TextView tv_xufei_combo_price;
	@ViewInject(R.id.tv_sum_price)
	private TextView tv_sum_price;
	private String deviceId;
	private int curPackageId;

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitles(R.string.sure_order);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// Both values come from the caller's generic extras. A missing package id becomes 0 and is
		// still sent to the server.
		deviceId = getIntent().getStringExtra("stringParam");
		curPackageId = getIntent().getIntExtra("intParam", 0);
		getSureOrderData();
	}

	private void getSureOrderData() {
		// Each request here shows the progress dialog, and uiFinish hides it whether the call
		// succeeds or fails.
		showProgressDialog();
		String postData = PackagePostData.confirmOrderForZhaoTa(deviceId, curPackageId);
		netPost("confirmOrderForZhaoTa", postData, ConfirmOrderForZhaoTaBean.class);
	}

	@OnClick({ R.id.tv_quzhifu })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_quzhifu: {
			zhifu();
		}
		default:
			break;
		}
	}

	private void zhifu() {
		showProgressDialog();
		// The package id is sent as a string for payOrder but as an int for confirmOrderForZhaoTa.
		String postData = PackagePostData.payOrder(deviceId, curPackageId + "");
		netPost("payOrder", postData, PayOrderBean.class);
	}

	@Override
	public void uiSuccess(OFNetMessage msg) {
		super.uiSuccess(msg);
		if ("confirmOrderForZhaoTa".equals(msg.threadName)) {
			final ConfirmOrderForZhaoTaBean ret = (ConfirmOrderForZhaoTaBean) msg.responsebean;
			tv_account.setText(MyApplication.getPref().username);
			tv_model.setText(ret.detail.typeName);
			tv_sequence.setText(ret.detail.deviceSn);
			tv_xufei_combo_type.setText(ret.detail.packageName);
			tv_combo_service_start_time.setText(ret.detail.applyTime);
			tv_combo_service_end_time.setText(ret.detail.expireTime);
			tv_xufei_combo_price.setText(ret.detail.packagePrice);
			// The total shows the package price, since the order has a single package.
			tv_sum_price.setText(ret.detail.packagePrice);
		} else if ("payOrder".equals(msg.threadName)) {
			PayOrderBean ret = (PayOrderBean) msg.responsebean;
			// Held in a final local so the payment callback can quote it in the server notice.
			final String orderId = ret.detail.orderId;

			IappayPayInfo payInfo = new IappayPayInfo();
			// Only the server-issued payment system id is passed to the payment SDK.
			payInfo.transid = ret.detail.paymentSystemId;
			Payment.startPay(mActivity, payInfo, new IapppayCallBack() {

				@Override
				public void iapppayPaySuccess(String msg) {
					showToast(getString(R.string.zhifu_success));
					// The notice is posted without a response class. Its success only logs, and
					// the screen moves to the payment records for this device whatever the
					// notice's outcome.
					netPost("paymentNotice", PackagePostData.paymentNotice(deviceId, orderId), null);
					Intent intent = new Intent(mActivity, PayRecordActivity.class);
					intent.putExtra("stringParam", deviceId);
					startActivity(intent);
					// Finishing removes the confirmation screen, so going back from the records
					// doesn't return to a paid order.
					finish();
				}

				@Override
				public void iapppayPayFailture(String msg) {
					showToast(msg);
				}

				@Override
				public void iapppayPayCancel() {
					showToast(getString(R.string.zhifu_cancel));
				}
			});
		} else if ("paymentNotice".equals(msg.threadName)) {
			Log.d(TAG, "通知服务端成功。。。deviceId=" + deviceId);
		}
	}

	@Override
	public void uiFinish(OFNetMessage msg) {
		super.uiFinish(msg);
		hideProgressDialog();
	}
}
