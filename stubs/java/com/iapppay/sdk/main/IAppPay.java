package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

/**
 * Stand-in for the iapppay billing SDK: real billing cannot be had here, and no payment must ever
 * be taken. startPay answers later on the main thread that nothing was paid (code 4, "未支付"). Only
 * a test's own call to payNextOnce() makes the next startPay answer paid (code 0), once.
 */
public class IAppPay {

	private static volatile boolean payNext;

	private IAppPay() {
	}

	/**
	 * The stand-in belongs to no sales channel, so its channel id is empty.
	 */
	public static String getAcid() {
		return "";
	}

	public static void startPay(Activity activity, String transdata, String acid, final IPayResultCallback callback) {
		final boolean paid = payNext;
		payNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					callback.onPayResult(0, null, "支付成功");
				} else {
					callback.onPayResult(4, null, "未支付");
				}
			}
		});
	}

	/**
	 * For tests only: the next startPay answers paid, then answers go back to unpaid.
	 */
	public static void payNextOnce() {
		payNext = true;
	}
}
